/*
 * Lets the user pick a time range of an audio file by dragging two handles over an image strip,
 * then exports that range to a new file with FFmpeg. init reads the MediaModel extra and calls
 * initView, which prepares a MediaPlayer, sizes the overlays once layout is done, and wires touch
 * listeners that turn handle positions into startTime and endTime in milliseconds. Playback is
 * started from onBtnClick and checked every 50 ms by a main-looper handler that pauses and rewinds
 * to startTime once endTime is reached. cut takes its range from the displayed time labels, and
 * its callback reports each FFmpeg outcome on the UI thread.
 */
package com.valdavel.audio.editing.activity

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import com.valdavel.audio.editing.App
import com.valdavel.audio.editing.R
import com.valdavel.audio.editing.ad.AdActivity
import com.valdavel.audio.editing.entity.MediaModel
import com.valdavel.audio.editing.util.FileUtils
import com.valdavel.audio.editing.util.MediaUtils
import com.valdavel.audio.editing.util.ThisUtils
import com.valdavel.audio.editing.util.ToastUtils
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.qmuiteam.qmui.arch.SwipeBackLayout

import kotlinx.android.synthetic.main.activity_cutter_audio.*

import org.jetbrains.anko.startActivity

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CutterAudioActivity : AdActivity() {
    private lateinit var mediaModel: MediaModel
    /**
     * Drag limits for the two handles, taken from their first laid-out positions; they stay 0
     * until the post block in initView has run.
     */
    private var leftCutX: Float = 0f
    private var rightCutX: Float = 0f
    override fun getContentViewId(): Int {
        return R.layout.activity_cutter_audio
    }

    override fun init() {

        topBar.setTitle("音频裁剪")
        topBar.addLeftBackImageButton()
            .setOnClickListener(View.OnClickListener { finish() })

        topBar.addRightTextButton("导出", R.id.top_bar_right_text)
            .setOnClickListener(View.OnClickListener { cut() })
        // With no model the activity shows a toast and finishes, and mediaModel is never set, so
        // nothing else may read it on that path.
        val model = intent.getParcelableExtra<MediaModel>("model")

        if (model != null){
            val parent = findViewById<View>(android.R.id.content) as? ViewGroup
            // The root child is cast only after the type check, and swipe-back is turned off on
            // it.
            if (parent?.getChildAt(0) is SwipeBackLayout) {
                val mSwipeBackLayout =
                    parent.getChildAt(0) as SwipeBackLayout
                mSwipeBackLayout.setEnableSwipeBack(false)
            }

            mediaModel = model
            initView()
            showSecondPageAd_TwoBanner(bannerView, bannerView2)
        }else{
            Toast.makeText(this,"音频文件有误！",Toast.LENGTH_SHORT).show()
            finish()
        }

    }
    private fun initView() {
        mMediaPlayer.setDataSource(mediaModel.path)
        mMediaPlayer.isLooping = false
        // prepare() blocks until the source is ready, so duration can be read right after it.
        mMediaPlayer.prepare()
        mMediaPlayer.setOnPreparedListener {
            tv_end_time.text = ThisUtils.updateTime(mMediaPlayer.duration)
            endtime.text = tv_end_time.text
            sumtime.text = ThisUtils.calcTime(start_time.text.toString(),endtime.text.toString())
            endTime = mMediaPlayer.duration
        }

        mMediaPlayer.setOnCompletionListener {
            ib_play.setImageResource(R.mipmap.ic_play)
        }

        tv_audio_name.text = mediaModel.name

        // post runs after layout, when widths are known; margins of half a handle width put the
        // strip's ends under the handle centres, e.g. a 40 px handle gives 20 px on each side.
        iv_cutter_left.post {
            (iv_cutter_audio.layoutParams as RelativeLayout.LayoutParams).run {
                this.marginStart = iv_cutter_left.width / 2
                this.marginEnd = iv_cutter_left.width / 2

                iv_cutter_audio.layoutParams = this
            }

            (v_cutter_audio_bg.layoutParams as RelativeLayout.LayoutParams).run {
                this.height = iv_cutter_audio.height
                this.marginStart = iv_cutter_left.width / 2
                this.marginEnd = iv_cutter_left.width / 2
                v_cutter_audio_bg.layoutParams = this
            }

            (v_cutter_audio_bg1.layoutParams as RelativeLayout.LayoutParams).run {
                this.height = iv_cutter_audio.height
                this.marginStart = -iv_cutter_left.width / 2
                this.marginEnd = iv_cutter_left.width / 2
                v_cutter_audio_bg1.layoutParams = this
            }

            leftCutX = iv_cutter_left.x
            rightCutX = iv_cutter_right.x
        }

        // Kept outside the listener so the touch-down x carries over to the move events that
        // follow.
        var lastLeftX = 0f
        iv_cutter_left.setOnTouchListener { view, motionEvent ->
            val moveX = motionEvent.x
            if (motionEvent.action == ACTION_DOWN) {
                lastLeftX = motionEvent.x
            } else if (motionEvent.action == ACTION_MOVE) {
                val offsetX = moveX - lastLeftX
                // Clamps the left handle between its starting x and one handle width before the
                // right handle, so the two never overlap.
                if (iv_cutter_left.x + offsetX < leftCutX) {
                    iv_cutter_left.x = leftCutX
                } else if (iv_cutter_left.x + offsetX > iv_cutter_right.x - iv_cutter_left.width) {
                    iv_cutter_left.x = iv_cutter_right.x - iv_cutter_left.width
                } else {
                    iv_cutter_left.x += offsetX
                }
                // 矩形大小改变
                v_cutter_audio_bg1.x = iv_cutter_left.x + iv_cutter_left.width / 2
                (v_cutter_audio_bg1.layoutParams as RelativeLayout.LayoutParams).run {
                    this.width = (iv_cutter_right.x - iv_cutter_left.x).toInt()
                    v_cutter_audio_bg1.layoutParams = this
                }
                // Maps x onto the track length, e.g. x 150 with rightCutX 600 and a 120000 ms
                // duration gives 30000 ms.
                startTime = if (iv_cutter_left.x == 0f) {
                    0
                } else {
                    (iv_cutter_left.x / rightCutX * mMediaPlayer.duration).toInt()
                }

                tv_start_time.text = ThisUtils.updateTime(startTime)
                start_time.text = ThisUtils.updateTime(startTime)
                sumtime.text = ThisUtils.calcTime(start_time.text.toString(),endtime.text.toString())
                // Moves playback to the new start so the next play begins at the cut point.
                mMediaPlayer.seekTo(startTime)
            }

            true
        }

        var lastRightX = 0f
        iv_cutter_right.setOnTouchListener { view, motionEvent ->
            val moveX = motionEvent.x
            if (motionEvent.action == ACTION_DOWN) {
                lastRightX = motionEvent.x
            } else if (motionEvent.action == ACTION_MOVE) {
                val offsetX = moveX - lastRightX
                // Mirrors the left clamp: no further right than the starting x, and no closer than
                // one handle width to the left handle.
                if (iv_cutter_right.x + offsetX > rightCutX) {
                    iv_cutter_right.x = rightCutX
                } else if (iv_cutter_right.x + offsetX < iv_cutter_left.x + iv_cutter_left.width) {
                    iv_cutter_right.x = iv_cutter_left.x + iv_cutter_left.width
                } else {
                    iv_cutter_right.x += offsetX
                }

                (v_cutter_audio_bg1.layoutParams as RelativeLayout.LayoutParams).run {
                    this.width = (iv_cutter_right.x - iv_cutter_left.x).toInt()
                    v_cutter_audio_bg1.layoutParams = this
                }
                // Counts back from the end, e.g. rightCutX 600, x 450 and a 120000 ms duration
                // give 120000 - 30000 = 90000 ms.
                endTime = if (iv_cutter_right.x == rightCutX) {
                    mMediaPlayer.duration
                } else {
                    mMediaPlayer.duration - ((rightCutX - iv_cutter_right.x) / rightCutX * mMediaPlayer.duration).toInt()
                }
                endtime.text = ThisUtils.updateTime(endTime)
                sumtime.text = ThisUtils.calcTime(start_time.text.toString(),endtime.text.toString())
            }

            true
        }
    }

    val mMediaPlayer = MediaPlayer()
    /**
     * Playback position saved on pause and restored in onResume.
     */
    private var msec: Int = 0
    private var startTime: Int = 0
    private var endTime: Int = 0
    /**
     * Only ib_play is handled; it toggles pause and play, and starting also starts the handler's
     * polling.
     */
    fun onBtnClick(view: View) {
        when (view) {
            // 播放
            ib_play -> {
                if (mMediaPlayer.isPlaying) {
                    msec = mMediaPlayer.getCurrentPosition()
                    ib_play.setImageResource(R.mipmap.ic_play)
                    mMediaPlayer.pause()
                } else {
                    ib_play.setImageResource(R.mipmap.ic_pause)
                    mMediaPlayer.start()
                    mHandler.start()
                }
            }
        }
    }
    /**
     * start sends message 0; while playing and before endTime, handleMessage reposts the runnable,
     * which calls start again, giving a check every 50 ms. Otherwise it pauses, moves the seek bar
     * to the current position, rewinds to startTime and resets the play icon.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {

        private val runnable = Runnable {
            this.start()
        }

        fun start() {
            this.sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            if (mMediaPlayer.isPlaying &&
                mMediaPlayer.currentPosition < endTime) {
                postDelayed(runnable, 50)
            }else{
                if (mMediaPlayer.isPlaying) {
                    mMediaPlayer.pause()
                }
                msec = mMediaPlayer.getCurrentPosition()
                seek_bar_audio.setProgress(msec)
                mMediaPlayer.seekTo(startTime)
                ib_play.setImageResource(R.mipmap.ic_play)
            }

        }
    }

    private fun cut() {
        // The output goes into the app's audio folder under a random name and keeps the suffix of
        // the source file name.
        val targetPath = App.getContext().audioPath + "/audio_hb_" + FileUtils.getRandomFileName() + FileUtils.getSuffix(mediaModel.name)
        Log.d(
            "TAG",
            "cut: start_time " + start_time.text.toString()
        )
        Log.d(
            "TAG",
            "cut: endtime " + endtime.text.toString()
        )
        // The command is built and run in a coroutine rather than in the click handler itself.
        GlobalScope.launch {
            val cmd = FFmpegUtils.cutAudio(
                mediaModel.path,
                start_time.text.toString(),
                endtime.text.toString(),
                targetPath
            )
            // targetPath is handed to the callback so it can register the file on success or
            // delete it on cancel or error.
            FFmpegCommand.runCmd(cmd, callback("音频裁剪", targetPath))
        }
    }

    override fun onResume() {
        super.onResume()
        // 回到暂停时的位置
        mMediaPlayer.seekTo(msec)

    }

    override fun onPause() {
        // The position is read before pausing so onResume can seek back to it.
        msec = mMediaPlayer.currentPosition
        ib_play.setImageResource(R.mipmap.ic_play)
        if (mMediaPlayer.isPlaying)
            mMediaPlayer.pause()
        super.onPause()
    }

    override fun onDestroy() {
        // Pending ticks are removed before release so handleMessage never runs against a released
        // player.
        mHandler.removeCallbacksAndMessages(null)
        mMediaPlayer.release()
        super.onDestroy()
    }


    /**
     * UI work in each callback is wrapped in runOnUiThread. Success refreshes the media store for
     * the new file, opens LocalAudioActivity with type 2 and closes this screen. Cancel deletes
     * the file with FileUtils, and an error logs the message and deletes it with MediaUtils.
     */
    private fun callback(msg: String, targetPath: String): CommonCallBack {
        return object : CommonCallBack() {
            override fun onProgress(progress: Int, pts: Long) {}
            override fun onStart() {
                runOnUiThread { showLoading("转码中") }
            }

            override fun onComplete() {
                runOnUiThread {
                    hideLoading()
                    ToastUtils.show("裁剪成功")
                    MediaUtils.refreshSystemMedia(mActivity, targetPath)
                    startActivity<LocalAudioActivity>(
                        "type" to 2,
                        "title" to "我的作品"
                    )
                    finish()
                }
            }

            override fun onCancel() {
                runOnUiThread {
                    hideLoading()
                    ToastUtils.show("用户取消")
                    FileUtils.delFile(targetPath)
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                if (errorMsg != null) Log.d("FFmpegCmd", errorMsg)
                runOnUiThread {
                    hideLoading()
                    MediaUtils.deleteAudio(mActivity,targetPath)
                    ToastUtils.show("裁剪失败")
                }
            }
        }
    }
}
