/*
 * Lets the user preview an audio file at a chosen speed and then render a re-timed copy with
 * FFmpeg. The file arrives as a MediaModel intent extra. The speed slider sets two values
 * together: a float factor for the MediaPlayer preview and an atempo filter string for rendering,
 * and the two must stay matched. While playing, a main-looper handler copies the player position
 * into the progress bar, and that position is kept in msec across pausing, seeking, completion and
 * the activity's pause and resume. The top bar's right button starts the FFmpeg run, whose
 * callback reports back on the UI thread and opens the works list on success.
 */
package com.valdavel.audio.editing.activity

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.widget.SeekBar
import android.widget.Toast
import android.content.res.AssetManager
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
import kotlinx.android.synthetic.main.activity_speed.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class SpeedActivity : AdActivity() {
    private var audioMgr: AudioManager? = null
    private var stepVolume = 0
    private var maxVolume = 50
    private var curVolume = 20
    private var assetMgr: AssetManager? = null
    lateinit var mediaModel: MediaModel
    /**
     * True while the user drags the progress bar, so the polling handler does not move the thumb
     * out from under the finger.
     */
    var isScrollSeekBar = false
    /**
     * Playback position in milliseconds, shared by the handler, play button, seek bar, completion
     * listener and lifecycle methods as the point where playback resumes.
     */
    var msec = 0
    val mMediaPlayer = MediaPlayer()
    /**
     * Chosen once per activity instance, so every run of changeSpeed in the same activity targets
     * the same output path.
     */
    var name = FileUtils.getRandomFileName()
    /**
     * Both defaults match slider index 2, a factor of 1.0.
     */
    private var speed = 1.0f
    var atempo ="atempo=1"
    var nametype =""
    var targetPath = App.getContext().getAudioPath()
    override fun getContentViewId(): Int {
        return R.layout.activity_speed
    }

    override fun init() {
        topBar.setTitle("变速")//标题
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("完成", R.id.top_bar_right_text).setOnClickListener { changeSpeed() }

        // When the extra is missing, mediaModel stays uninitialised and the activity finishes
        // without building the views or the player source.
        val model = intent.getParcelableExtra<MediaModel>("model")

        if (model != null) {
            mediaModel = model

            // The input's suffix is appended to the output name in changeSpeed.
            nametype=FileUtils.getSuffix(mediaModel.name)

            initView()
            super.showSecondPageAd_TwoBanner(
                findViewById(R.id.bannerView),
                findViewById(R.id.bannerView2)
            )
        } else {
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
        }


    }
    /**
     * Runs on the main looper, so handleMessage may touch views directly.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {

        fun start() {
            sendEmptyMessage(0)
        }

        // Each message samples the position and posts the next sample 50 ms later. Once the player
        // is no longer playing, no further post is made, so polling stops by itself until the play
        // button calls start() again.
        override fun handleMessage(msg: Message) {
            if (mMediaPlayer.isPlaying) {
                msec = mMediaPlayer.currentPosition
                if (!isScrollSeekBar)
                    seek_bar_audio.progress = msec
                postDelayed(runnable, 50)
            }
        }

        val runnable = Runnable { start() }
    }

    private fun initView() {
        try {
            audioMgr = getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            maxVolume = audioMgr?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)!!
            stepVolume = maxVolume / 6


            mMediaPlayer.setDataSource(mediaModel.path)
            mMediaPlayer.isLooping = false
            // prepare() is synchronous. A bad path or format throws here and goes to the same
            // catch.
            mMediaPlayer.prepare()
            mMediaPlayer.setOnPreparedListener {
                tv_end_time.text = ThisUtils.updateTime(mMediaPlayer.duration)
                seek_bar_audio.max = mMediaPlayer.duration
            }
            // On completion the position is reset to 0, so the next press of play starts from the
            // beginning.
            mMediaPlayer.setOnCompletionListener {
                ib_play.setImageResource(R.mipmap.ic_play)
                msec = 0
                seek_bar_audio.progress = msec
                mMediaPlayer.seekTo(msec)
            }
            ib_play.setOnClickListener {
                if (mMediaPlayer.isPlaying) {
                    // The position is saved before pausing so the else branch can resume from it.
                    msec = mMediaPlayer.currentPosition
                    ib_play.setImageResource(R.mipmap.ic_play)
                    mMediaPlayer.pause()
                } else {
                    mMediaPlayer.seekTo(msec)
                    ib_play.setImageResource(R.mipmap.ic_pause)

                    mMediaPlayer.start()
                    // Reapplies the current slider speed on every start, so a speed picked while
                    // paused takes effect.
                    mMediaPlayer.playbackParams = PlaybackParams().setSpeed(speed)
                    mHandler.start()
                }


            }

            seek_bar_s.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Both values are updated from the same index to keep the preview and the
                    // rendered file at the same speed.
                    updateSpeed(progress)
                    updateAtempo(progress)
                    // While paused, only speed is stored, and it is applied at the next start in
                    // the play handler.
                    if (mMediaPlayer.isPlaying) mMediaPlayer.playbackParams = PlaybackParams().setSpeed(speed)
                    num.text = speed.toString() + "x"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
            seek_bar_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // The time label follows the progress whether it was set by the user or by the
                // handler.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    tv_start_time.text = ThisUtils.updateTime(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    isScrollSeekBar = true
                }

                // Seeking happens only when the drag ends, and msec is updated so a later pause
                // and resume keeps the new point.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    isScrollSeekBar = false
                    msec = seek_bar_audio.progress
                    mMediaPlayer.seekTo(msec)
                }

            })

        } catch (e: Exception) {
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
        }

    }

    fun changeSpeed()  {
        // The FFmpeg run is started off the main thread, and its callbacks come back through
        // runOnUiThread.
        GlobalScope.launch {
            // Arguments are passed separately so paths containing spaces stay intact
            val cmd = arrayOf("ffmpeg", "-i", mediaModel.path, "-filter:a", atempo, "-vn", "$targetPath/$name$nametype")
            // The same output path is passed to the callback so cancel or error can remove the
            // partial file.
            FFmpegCommand.runCmd(cmd, callback("变速", "$targetPath/$name$nametype"))
        }
    }

    override fun onResume() {
        super.onResume()
        mMediaPlayer.seekTo(msec)
    }

    override fun onPause() {
        // Saves the position before pausing; onResume seeks back to it.
        msec = mMediaPlayer.currentPosition
        ib_play.setImageResource(R.mipmap.ic_play)
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Pending polls are removed before release so handleMessage cannot query a released
        // player.
        mHandler.removeCallbacksAndMessages(null)
        mMediaPlayer.release()
        super.onDestroy()
    }
    /**
     * Every UI step inside is wrapped in runOnUiThread. The targetPath parameter shadows the field
     * and is the full output file path.
     */
    fun callback(  msg: String , targetPath:String): CommonCallBack {
        return object : CommonCallBack() {
            override fun onStart() {
                runOnUiThread {
                    showLoading("变速中")
                }
            }

            /**
             * On success the output path is passed to MediaUtils.refreshSystemMedia,
             * LocalAudioActivity is opened with type 2, and this screen closes.
             */
            override fun onComplete() {
                runOnUiThread {
                    hideLoading()
                    ToastUtils.show("修改成功")
                    MediaUtils.refreshSystemMedia(mActivity, targetPath)
                    startActivity<LocalAudioActivity>("type" to 2,"title" to "我的作品")
                    finish()
                }
            }

            override fun onCancel() {
                runOnUiThread {
                    hideLoading()
                    ToastUtils.show("用户取消")
                    // On cancel the partial output is deleted through FileUtils.delFile.
                    FileUtils.delFile(targetPath)
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                // The message is logged only when FFmpeg supplies one; the cleanup below runs
                // either way.
                errorMsg?.run {
                    Log.d("FFmpegCmd", errorMsg)
                }
                runOnUiThread {
                    hideLoading()
                    // On error the output is removed through MediaUtils.deleteAudio rather than
                    // FileUtils.delFile.
                    MediaUtils.deleteAudio(mActivity, targetPath)
                    ToastUtils.show("修改失败")
                }
            }

            override fun onProgress(progress: Int, pts: Long) {
            }

        }
    }

    /**
     * Maps slider index 0..10 to the factor shown in the label and the preview's speed. Any other
     * index leaves speed unchanged.
     */
    fun updateSpeed(num :Int){
        when(num){
            0 ->{
                speed =0.25f
            }
            1 ->{
                speed =0.5f
            }
            2 ->{
                speed =1.0f
            }
            3 ->{
                speed =1.25f
            }
            4 ->{
                speed =1.5f
            }
            5 ->{
                speed =1.75f
            }
            6 ->{
                speed =2.0f
            }
            7 ->{
                speed =2.25f
            }
            8 ->{
                speed =2.5f
            }
            9 ->{
                speed =3.0f
            }
            10 ->{
                speed=4.0f
            }
        }
    }
    /**
     * Builds the filter for the same index as updateSpeed. Factors outside 0.5 to 2.0 are split
     * into chained stages, each within that range, whose product equals the preview speed. For
     * example, index 0 gives 0.5 × 0.5 = 0.25, index 7 gives 1.125 × 2.0 = 2.25, and index 10
     * gives 2.0 × 2.0 = 4.0. Any other index leaves atempo unchanged.
     */
    fun updateAtempo(num :Int){
        when(num){
            0 ->{
                atempo="atempo=0.5,atempo=0.5"
            }
            1 ->{
                atempo="atempo=0.5"
            }
            2 ->{
                atempo="atempo=1"
            }
            3 ->{
                atempo="atempo=1.25"
            }
            4 ->{
                atempo="atempo=1.5"
            }
            5 ->{
                atempo="atempo=1.75"
            }
            6 ->{
                atempo="atempo=2.0"
            }
            7 ->{
                atempo="atempo=1.125,atempo=2.0"
            }
            8 ->{
                atempo="atempo=1.25,atempo=2.0"
            }
            9 ->{
                atempo="atempo=1.5,atempo=2.0"
            }
            10 ->{
                atempo="atempo=2.0,atempo=2.0"
            }
        }
    }
}
