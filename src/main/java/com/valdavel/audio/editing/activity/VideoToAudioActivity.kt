/*
 * Plays a chosen video's sound with a seek bar, and on the top bar's done button runs an FFmpeg
 * command that extracts the audio track to an .aac file in the app's audio folder. A MediaPlayer
 * is prepared in initView, and a main-looper Handler polls its position every 50 ms while it
 * plays. The shared fields msec and isScrollSeekBar tie together the handler, the play button, the
 * seek bar and the lifecycle callbacks. The FFmpeg run is launched in a coroutine and reports
 * through a CommonCallBack, which moves to the UI thread to open the works list or to remove the
 * output file.
 */
package com.valdavel.audio.editing.activity

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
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
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_video_to_audio.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

class VideoToAudioActivity : AdActivity() {
    /**
     * Chosen once per activity instance, so every extraction started from this screen writes to
     * the same file name.
     */
    private var name=FileUtils.getRandomFileName()
    private var targetPath= App.getContext().audioPath

    private lateinit var mediaModel: MediaModel
    var isScrollSeekBar = false
    /**
     * Last known playback position in milliseconds, saved on pause, seek release and completion,
     * and replayed with seekTo on play and resume.
     */
    var msec = 0
    val mMediaPlayer = MediaPlayer()
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        fun start() {
            sendEmptyMessage(0)
        }
        override fun handleMessage(msg: Message) {
            if (!mMediaPlayer.isPlaying) {
                return//若更改进度条后暂停，则此时播放器状态为false,返回
            }
            msec = mMediaPlayer.currentPosition
            if (!isScrollSeekBar) {//若用户抓着进度条不放，则不显示
                seek_bar_audio.progress=msec
            }
            postDelayed(runnable, 50)
        }

        val runnable = Runnable {
            start()
        }
    }
    override fun init() {
        topBar.setTitle("音频提取")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("完成", R.id.top_bar_right_text).setOnClickListener {
            extractAudio()
        }
        // The extra holds a MediaModel rather than a path string; when it is missing the screen
        // finishes before initView, so mediaModel is never read.
        val tempAudio = intent.getParcelableExtra<MediaModel>("videoPath")
        if (tempAudio != null) {
            mediaModel=tempAudio
            initView()
            showSecondPageAd_TwoBanner(bannerView,bannerView2)
        } else {
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
        }
    }
    private fun initView() {
        mMediaPlayer.setDataSource(mediaModel.path)
        mMediaPlayer.isLooping=false
        mMediaPlayer.prepare()
        mMediaPlayer.setOnPreparedListener {
            tv_start_time.setText(ThisUtils.updateTime(mMediaPlayer.duration))
            // The maximum is the duration in milliseconds, so a progress value can be passed
            // straight to seekTo.
            seek_bar_audio.max = mMediaPlayer.duration//设置进度条最大值
        }
        mMediaPlayer.setOnCompletionListener {
            ib_play.setImageResource(R.mipmap.ic_play)
            // Resetting to 0 makes the next tap of play start from the beginning.
            msec=0
            seek_bar_audio.progress=msec
            mMediaPlayer.seekTo(msec)
        }
        ib_play.setOnClickListener {
            if (mMediaPlayer.isPlaying){
                msec =mMediaPlayer.currentPosition
                ib_play.setImageResource(R.mipmap.ic_play)
                mMediaPlayer.pause()
            }
            else{
                // Restores the position saved on pause or seek release, then restarts polling,
                // because the previous loop ended when playback stopped.
                mMediaPlayer.seekTo(msec)
                ib_play.setImageResource(R.mipmap.ic_pause)
                mMediaPlayer.start()
                mHandler.start()
            }
        }
        seek_bar_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            //滑动进度条
            override fun onStartTrackingTouch(seekBar: SeekBar?) {//当用户在进度条上点下时触发
                isScrollSeekBar = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {//当用户手指松开时触发
                isScrollSeekBar = false
                // Once the flag is cleared, the running poll loop again drives the bar from this
                // new position.
                msec = seek_bar_audio.progress
                mMediaPlayer.seekTo(msec)
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {//进度改变时触发
                // Fires both for drags and for the handler's updates, so the time label follows
                // both.
                tv_start_time.setText(ThisUtils.updateTime(progress))
            }
        })
    }
    fun extractAudio(){
        // The command runs off the main thread; every callback that touches views wraps its work
        // in runOnUiThread.
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.extractAudio(
                    mediaModel.path, "$targetPath/$name.aac"
                ),
                callback("视频声音提取","$targetPath/$name.aac")
            )
        }

    }
    override fun getContentViewId(): Int {
        return R.layout.activity_video_to_audio
    }

    override fun onResume() {
        super.onResume()
        // Only the position is restored; playback is not restarted, matching the play icon set in
        // onPause.
        mMediaPlayer.seekTo(msec)
    }

    override fun onPause() {
        // Saved before pausing so onResume and the next play continue from here.
        msec = mMediaPlayer.currentPosition
        ib_play.setImageResource(R.mipmap.ic_play)
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Pending polls are removed before release so handleMessage never queries a released
        // player.
        mHandler.removeCallbacksAndMessages(null)
        mMediaPlayer.release()
        super.onDestroy()
    }
    private fun callback(msg: String, targetPath: String): CommonCallBack {
        return object : CommonCallBack() {
            override fun onStart() {
                runOnUiThread {
                    showLoading("提取中")
                }
            }

            override fun onProgress(progress: Int, pts: Long) {

            }
            override fun onComplete() {
                runOnUiThread {
                    hideLoading()
                    ToastUtils.show("提取成功")
                    // The new file is registered with the system media store, then the works list
                    // opens with type 2 and this screen closes.
                    MediaUtils.refreshSystemMedia(mActivity,targetPath)
                    startActivity<LocalAudioActivity>("type" to 2,
                           "title" to "我的作品")
                    finish()
                }
            }

            override fun onCancel() {
                runOnUiThread {
                    hideLoading()
                    ToastUtils.show("用户取消")
                    // On cancel the output file is removed through FileUtils; on error it is
                    // removed through MediaUtils.deleteAudio instead.
                    FileUtils.delFile(targetPath)
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                if (errorMsg != null) {
                    Log.d("FFmpegCmd", errorMsg)
                }
                runOnUiThread {
                    hideLoading()
                    MediaUtils.deleteAudio(mActivity,targetPath)
                    ToastUtils.show("提取失败")
                }
            }
        }
    }
}
