/*
 * Lists audio files in a RecyclerView, lets the user play one at a time, and opens speech-to-text
 * for a chosen file. Nothing loads until storage permission is granted. Then MediaUtils.loadAudios
 * fills the adapter: for type 1 it is called without a folder, and for type 2 it is called with
 * App.getContext().audioPath. A single MediaPlayer is shared by every row. The adapter's play
 * position marks the playing row, with -1 meaning none; onPause clears it and onDestroy releases
 * the player.
 */
package com.valdavel.audio.editing.activity

import android.media.MediaPlayer
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.valdavel.audio.editing.App
import com.valdavel.audio.editing.R
import com.valdavel.audio.editing.adapter.LocalAudioAdapter
import com.valdavel.audio.editing.base.BaseActivity
import com.valdavel.audio.editing.entity.MediaModel
import com.valdavel.audio.editing.util.MediaUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_local_audio.*
import org.jetbrains.anko.startActivity

/**
 * 本地音频(本地音频，我的作品)
 */
class LocalAudioActivity : BaseActivity(), LocalAudioAdapter.Listener {

    /**
     * Read from the "type" extra, defaulting to 1. Type 1 also adds the record button. Values
     * other than 1 or 2 match no branch in getPermission.
     */
    private var type = 1
    private lateinit var adapter: LocalAudioAdapter
    private var clickModel: MediaModel? = null

    override fun init() {
        type = intent.getIntExtra("type", 1)
        val title = intent.getStringExtra("title")
        topBar.setTitle(title)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        if (type == 1) {
            topBar.addRightImageButton(R.mipmap.icon_add, R.id.top_bar_right_image).setOnClickListener {
                startActivity<SoundRecordActivity>()
            }
        }
        adapter = LocalAudioAdapter(arrayListOf()).setListener(this)
        recycler_audio.layoutManager = LinearLayoutManager(this)
        recycler_audio.adapter = adapter
        // The cast assumes the list's default animator is a SimpleItemAnimator; any other animator
        // would throw here.
        val itemAnimator = recycler_audio.itemAnimator as SimpleItemAnimator
        itemAnimator.supportsChangeAnimations = false//RecyclerView刷新闪烁
        // Called last so the adapter and layout manager exist before the load callback fills the
        // list.
        getPermission()
    }

    /**
     * 获取存储权限
     */
    private fun getPermission() {
        XXPermissions.with(this)
                .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                        // A partial grant falls through to the same toast as a denial.
                        if (allGranted) {
                            // The loader stays visible until the load callback calls hideLoading.
                            showLoading("")
                            when (type) {
                                1 -> {
                                    MediaUtils.loadAudios(this@LocalAudioActivity, object : MediaUtils.LoadMediaCallback {
                                        override fun callback(list: ArrayList<MediaModel>) {
                                            hideLoading()
                                            adapter.setNewInstance(list)
                                            isEmpty()
                                        }
                                    })
                                }
                                2 -> {
                                    MediaUtils.loadAudios(this@LocalAudioActivity, App.getContext().audioPath, object : MediaUtils.LoadMediaCallback {
                                        override fun callback(list: ArrayList<MediaModel>) {
                                            hideLoading()
                                            adapter.setNewInstance(list)
                                            isEmpty()
                                        }
                                    })
                                }
                            }
                        } else {
                            Toast.makeText(this@LocalAudioActivity, "无法访问本地存储！", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                        Toast.makeText(this@LocalAudioActivity, "无法访问本地存储！", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Shows the empty layout when the adapter has no items; it runs after every load.
     */
    fun isEmpty() {
        layout_empty.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
    }

    override fun onClick(model: MediaModel) {
        // The duration is compared in milliseconds, and 180000 is the three-minute limit named in
        // the dialog. For example, 200000 shows the dialog and nothing opens.
        if (model.durationV > 180000) {
            QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("非常抱歉，暂时只支持3分钟以内的音频转文字！")
                    .addAction("确定") { dialog: QMUIDialog?, index: Int -> dialog!!.dismiss() }
                    .show()
            return
        }
        clickModel = model
        startActivity<ToTextActivity>("model" to model)

    }

    /**
     * One player serves every row; it is created with the activity and released in onDestroy.
     */
    private val mMediaPlayer = MediaPlayer()
    override fun onPlay(model: MediaModel, playPosition: Int, position: Int) {
        try {
            // Tapping the playing row pauses it and clears the marker. Tapping a different row
            // pauses the old one and continues on to load the new file.
            if (mMediaPlayer.isPlaying) {
                mMediaPlayer.pause()
                if (playPosition == position) {
                    adapter.updatePlayPosition(-1)
                    return
                }
            }
            // reset returns a used player to its idle state, which setDataSource needs. prepare is
            // synchronous and returns once the file is ready.
            mMediaPlayer.reset()
            mMediaPlayer.setDataSource(model.path)
            mMediaPlayer.isLooping = false
            mMediaPlayer.prepare()
            // When playback finishes naturally, the row highlight is cleared.
            mMediaPlayer.setOnCompletionListener {
                adapter.updatePlayPosition(-1)
            }
            mMediaPlayer.start()
            adapter.updatePlayPosition(position)
        } catch (e: Exception) {
            Toast.makeText(this@LocalAudioActivity, "播放失败！", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    override fun onPause() {
        // Reset happens only while playing; a player that is already paused is left untouched.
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

    override fun getContentViewId(): Int {
        return R.layout.activity_local_audio
    }
}
