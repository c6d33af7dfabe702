/*
 * Lists the device's audio files once both storage permissions are granted, lets the user preview
 * one file at a time, and sends the checked file to one of four editing screens chosen by the
 * "flag" extra. init() starts with an empty adapter and asks for permissions. A granted result
 * loads audio through MediaUtils, fills the adapter and shows or hides the empty layout. The
 * adapter calls onPlay(), and the activity owns the one MediaPlayer and tells the adapter which
 * row is playing through updatePlayPosition, where -1 means none.
 */
package com.valdavel.audio.editing.activity

import android.media.MediaPlayer
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.valdavel.audio.editing.R
import com.valdavel.audio.editing.ad.AdActivity
import com.valdavel.audio.editing.adapter.PickerAudioAdapter
import com.valdavel.audio.editing.entity.MediaModel
import com.valdavel.audio.editing.util.MediaUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

import kotlinx.android.synthetic.main.activity_select_audio.*

import org.jetbrains.anko.startActivity

class SelectAudioActivity : AdActivity(), PickerAudioAdapter.Listener {

    /**
     * This one player serves every preview. It is reset before each new source and released only
     * in onDestroy, so no call may use it after that.
     */
    private val mMediaPlayer: MediaPlayer = MediaPlayer()
    private lateinit var adapter: PickerAudioAdapter

    /**
     * With no extra the default 1 routes to ToTextActivity. A value outside 1..4 makes sure() do
     * nothing.
     */
    private var flag = 1

    override fun getContentViewId(): Int {
        return R.layout.activity_select_audio
    }

    override fun init() {
        topBar.setTitle("选择音频")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("下一步", R.id.top_bar_right_text).setOnClickListener { sure() }

        flag = intent.getIntExtra("flag", flag)

        adapter = PickerAudioAdapter(ArrayList<MediaModel>()).setListener(this)
        recycler_audio.layoutManager = LinearLayoutManager(this)
        recycler_audio.adapter = adapter
        (recycler_audio.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        getPermission()

        //广告展示，第二页
        showSecondPageAd_TwoBanner(bannerView,bannerView2)
    }

    private fun getPermission() {
        XXPermissions.with(this)
            .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    // The list loads only when both permissions are granted. Otherwise the adapter
                    // stays empty.
                    if (all) {
                        showLoading("")
                        MediaUtils.loadAudios(
                            this@SelectAudioActivity,
                            object : MediaUtils.LoadMediaCallback {
                                override fun callback(list: ArrayList<MediaModel>?) {
                                    adapter.setNewInstance(list)
                                    hideLoading()
                                    // This runs after the data is set, so the empty layout matches
                                    // the loaded count.
                                    isEmpty()
                                }
                            }
                        )
                    } else {
                        Toast.makeText(this@SelectAudioActivity, "无法访问本地存储！", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })
    }

    fun isEmpty() {
        layout_empty.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
    }

    private fun sure() {
        // -1 means no row is checked.
        if (adapter.checkPosition == -1) {
            Toast.makeText(this, "请选择音频！", Toast.LENGTH_SHORT).show()
            return
        }
        val model = adapter.getItem(adapter.checkPosition)
        when (flag) {
            1 -> {
                startActivity<ToTextActivity>("model" to model)
                finish()
            }
            2 -> {
                startActivity<VolumeActivity>("model" to model)
                finish()
            }
            3 -> {
                startActivity<SpeedActivity>("model" to model)
                finish()
            }
            4 -> {
                startActivity<CutterAudioActivity>("model" to model)
                finish()
            }
        }
    }

    /**
     * When playPosition equals position the tap toggles playback off. Example: row 3 playing, tap
     * row 3 pauses it and clears the mark; tap row 5 pauses row 3 and falls through to play row 5.
     * A tap while nothing plays always starts the file from the beginning.
     */
    override fun onPlay(model: MediaModel, playPosition: Int, position: Int) {
        try {
            //暂停播放
            if (mMediaPlayer.isPlaying) {
                mMediaPlayer.pause()
                if (playPosition == position) {
                    adapter.updatePlayPosition(-1)
                    return
                }
            }
            //重置播放器
            mMediaPlayer.reset()
            //设置资源
            mMediaPlayer.setDataSource(model.path)
            //是否循环播放
            mMediaPlayer.isLooping = false
            //准备、开始
            mMediaPlayer.prepare()
            //播放完毕监听
            mMediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    // The highlight clears when the file ends on its own.
                    adapter.updatePlayPosition(-1)
                }
            })
            mMediaPlayer.start()
            adapter.updatePlayPosition(position)
        } catch (e: Exception) {
            // A failure in setDataSource, prepare or start lands here, and the row mark is not
            // updated.
            Toast.makeText(this, "播放失败！", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    override fun onPause() {
        // The player is reset only if it was playing, so the next onPlay begins from a clean
        // state.
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
            mMediaPlayer.reset()
            adapter.updatePlayPosition(-1)
        }
        super.onPause()
    }

    override fun onDestroy() {
        mMediaPlayer.release()
        super.onDestroy()
    }

}
