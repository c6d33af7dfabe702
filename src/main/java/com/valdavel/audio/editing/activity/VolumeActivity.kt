/*
 * Previews an audio file with a MediaPlayer, lets the user choose a volume multiplier on a
 * seven-step seek bar, and on confirm runs an FFmpeg command that writes a new file at that
 * volume. The audio model arrives through the intent, and initView then prepares the player and
 * wires up the play button and both seek bars. The play button starts a main-thread handler that
 * polls the playback position into the progress bar. The shared msec field carries the resume
 * position between the play button, the progress bar, the handler and the pause/resume callbacks.
 * The FFmpeg job runs in a coroutine and reports back through a callback that switches to the UI
 * thread.
 */
package com.valdavel.audio.editing.activity

import android.content.Context
import android.content.res.AssetManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.SeekBar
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

import kotlinx.android.synthetic.main.activity_volume.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

class VolumeActivity : AdActivity() {

    private var assetMgr: AssetManager? = null

    private var audioMgr: AudioManager? = null

    private lateinit var mediaModel: MediaModel

    private var stepVolume: Int = 0

    private var maxVolume = 50

    private var curVolume = 20

    /**
     * 记录的播放时间
     */
    private var msec: Int = 0

    /**
     * Created once with the activity, reused for every play and pause, and released only in
     * onDestroy.
     */
    internal val mMediaPlayer = MediaPlayer()

    /**
     * 拖动进度条
     */
    internal var isScrollSeekBar = false

    private val name = FileUtils.getRandomFileName()
    /**
     * The multiplier set by updateVolume; it drives both the preview playback and the FFmpeg
     * export, so what the user hears is the value that gets exported.
     */
    private var volume = 1f
    private var targetPath = App.getContext().audioPath

    override fun getContentViewId() = R.layout.activity_volume

    /**
     * If the intent carries no model, init shows a toast, finishes and returns before initView, so
     * the lateinit mediaModel is never read unset.
     */
    override fun init() {
        topBar.setTitle("音量调整")
        topBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }

        })
        topBar.addRightTextButton("完成", R.id.top_bar_right_text).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                changeVolume()
            }

        })

        val audio = intent.getParcelableExtra<MediaModel?>("model")
        if (audio != null) {
            this.mediaModel = audio
        } else {
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        this.initView()
        showSecondPageAd_TwoBanner(bannerView,bannerView2)
    }

    private fun initView() {
        audioMgr = getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        maxVolume = audioMgr?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)!!
        // Integer division: a stream maximum of 15 gives a step of 2.
        stepVolume = maxVolume / 6

        mMediaPlayer.setDataSource(mediaModel.path)
        mMediaPlayer.isLooping = false
        mMediaPlayer.prepare()
        mMediaPlayer.setOnPreparedListener(object :MediaPlayer.OnPreparedListener{
            override fun onPrepared(mp: MediaPlayer?) {
                tv_end_time.text = ThisUtils.updateTime(mMediaPlayer.duration)
                seek_bar_audio.max = mMediaPlayer.duration
            }

        })
        // At the end of playback, progress and position reset to 0, so the next press of play
        // starts from the beginning. The handler stops by itself because isPlaying is now false.
        mMediaPlayer.setOnCompletionListener(object :MediaPlayer.OnCompletionListener{
            override fun onCompletion(mp: MediaPlayer?) {
                ib_play.setImageResource(R.mipmap.ic_play)
                msec = 0
                seek_bar_audio.progress = msec
                mMediaPlayer.seekTo(msec)
            }

        })
        // Pausing saves the position into msec. Playing seeks back to msec first, then kicks off
        // the polling handler.
        ib_play.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (mMediaPlayer.isPlaying) {
                    msec = mMediaPlayer.currentPosition
                    ib_play.setImageResource(R.mipmap.ic_play)
                    mMediaPlayer.pause()
                } else {
                    mMediaPlayer.seekTo(msec)
                    ib_play.setImageResource(R.mipmap.ic_pause)
                    mMediaPlayer.start()
                    mHandler.start()
                }
            }

        })
        // The progress of this bar is expected to be 0..6, the range updateVolume maps. Each
        // change is applied straight to the preview player.
        seek_bar_s.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                updateVolume(progress)
                mMediaPlayer.setVolume(volume,volume)
                num.text = volume.toString()+"x"
            }

        })

        // While the user drags this bar, isScrollSeekBar stops the handler from overwriting the
        // thumb. The player seeks only once, on release.
        seek_bar_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isScrollSeekBar = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isScrollSeekBar = false
                msec = seek_bar_audio.progress
                mMediaPlayer.seekTo(msec)
            }

            // This runs both for user drags and for progress the handler sets, so the start-time
            // label follows playback too.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tv_start_time.text = ThisUtils.updateTime(progress)
            }

        })

    }


    fun changeVolume(){
        // The output name is the app audio directory plus a random name plus the source file's
        // suffix. For example, a source named a.mp3 gives .../audio_volume_<random>.mp3.
        var outFilePath = App.getContext().getAudioPath() + "/audio_volume_"+FileUtils.getRandomFileName() + FileUtils.getSuffix(mediaModel.name)
        // The FFmpeg run happens inside the coroutine, off the main thread. The callback marshals
        // each UI change back with runOnUiThread.
        GlobalScope.launch{
            FFmpegCommand.runCmd(FFmpegUtils.changeVolume(mediaModel.path,volume,outFilePath),callback("音频音量修改",outFilePath))
        }
    }

    private fun adjustVolume() {
        if (audioMgr != null) {
            audioMgr!!.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, AudioManager.FLAG_PLAY_SOUND)
        }
    }

    /**
     * 记录当前的播放时间（用户旋转手机屏幕的时候，系统会默认调用这个方法）
     */
    override fun onPause() {
        // The position is read before pausing, so onResume can seek back to it. The handler stops
        // polling on its next message.
        msec = mMediaPlayer.currentPosition
        ib_play.setImageResource(R.mipmap.ic_play)
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Pending poll messages are removed before release, so handleMessage never queries a
        // released player.
        mHandler.removeCallbacksAndMessages(null)
        mMediaPlayer.release()
        super.onDestroy()
    }

    /**
     * 生命的恢复
     */
    override fun onResume() {
        super.onResume()
        // Restores the position captured in onPause.
        mMediaPlayer.seekTo(msec)
    }

    /**
     * Runs on the main looper. Each message reads the position, then reposts itself after 50 ms,
     * so the bar updates about 20 times a second while playback lasts.
     */
    private val mHandler = object :Handler(Looper.getMainLooper()){
        private val runnable = Runnable {
            start()
        }
        fun start(){
            sendEmptyMessage(0)
        }
        override fun handleMessage(msg: Message) {
            // Ends the polling chain once playback pauses or completes. A later press of play
            // restarts it.
            if (!mMediaPlayer.isPlaying) {
                return
            }
            msec = mMediaPlayer.currentPosition
            if (!isScrollSeekBar) {
                seek_bar_audio.progress = msec
            }
            postDelayed(runnable, 50)
        }
    }

    /**
     * msg is not used by any of the callback methods. targetPath is the output file that success,
     * cancel and error each act on.
     */
    private fun callback(msg: String,targetPath:String) = object : CommonCallBack() {
        override fun onStart() {
            runOnUiThread { showLoading("修改中") }
        }

        override fun onProgress(progress: Int, pts: Long) {
        }

        // On success, the new file is registered with the media system, the works list opens with
        // type 2, and this screen closes.
        override fun onComplete() {
            runOnUiThread {
                hideLoading()
                ToastUtils.show("修改成功")
                MediaUtils.refreshSystemMedia(mActivity,targetPath)
                startActivity<LocalAudioActivity>("type" to 2,"title" to "我的作品")
                finish()
            }
        }

        override fun onCancel() {
            runOnUiThread {
                hideLoading()
                ToastUtils.show("用户取消")
                // Removes the partially written output when the user cancels.
                FileUtils.delFile(targetPath)
            }
        }

        // The error text is logged off the UI thread; the output file is then removed and a
        // failure toast shown.
        override fun onError(errorCode: Int, errorMsg: String?) {
            if (errorMsg != null) {
                Log.d("FFmpegCmd", errorMsg)
            }
            runOnUiThread {
                hideLoading()
                MediaUtils.deleteAudio(mActivity,targetPath)
                ToastUtils.show("修改失败")

            }
        }
    }

    /**
     * 根据进度条位置设置音量倍数
     */
    fun updateVolume(num:Int){
        // Maps the seek bar step to a volume multiplier: 0 gives 0.1x, 4 leaves the volume at 1x,
        // and 6 doubles it. Any step outside 0..6 leaves volume at its last value.
        when(num){
            0->{
                volume = 0.1f
            }
            1->{
                volume = 0.2f
            }
            2->{
                volume = 0.5f
            }
            3->{
                volume = 0.75f
            }
            4->{
                volume = 1f
            }
            5->{
                volume = 1.5f
            }
            6->{
                volume = 2f
            }
        }
    }
}
