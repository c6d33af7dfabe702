/*
 * Lets the user pick two audio clips, preview either one, and join them into one new audio file.
 * Both preview slots share one MediaPlayer. playPos says which slot's seek bar, time label and
 * pause icon the player drives, and mHandler polls the player to update them. Joining runs three
 * FFmpeg commands in a strict chain, each started from the previous one's onComplete: clip 1 is
 * transcoded to outFilePath1, clip 2 to outFilePath2, and the two are then concatenated.
 * callback() handles the final step by refreshing the media store, opening the works list and
 * closing this screen.
 */
package com.valdavel.audio.editing.activity

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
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
import kotlinx.android.synthetic.main.activity_joint.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class JointActivity : AdActivity() {
    lateinit var media1: MediaModel
    lateinit var media2: MediaModel
    /**
     * Last playback position in milliseconds, written by the handler and set back to 0 when
     * playback completes.
     */
    var msec=0
    /**
     * The one player used by both slots; onPlay resets and reloads it, so starting one slot stops
     * the other.
     */
    val mMediaPlayer = MediaPlayer()
    /**
     * Either 1 or 2; only the play buttons change it, and onPlay and the listeners read it to pick
     * which slot's views to update.
     */
    var playPos=1
    /**
     * Intermediate mp3 paths are fixed when the instance is built, so every join on this screen
     * writes to the same two files.
     */
    val outFilePath1: String
    val outFilePath2: String

    private var name: String
    private var targetPath: String
    init {
        outFilePath1=App.getContext().audioPath+("/audio_hb1_"+ FileUtils.getRandomFileName())+".mp3"
        outFilePath2=App.getContext().audioPath+("/audio_hb2_"+ FileUtils.getRandomFileName())+".mp3"
        name = FileUtils.getRandomFileName()
        targetPath = App.getContext().audioPath
    }
    override fun init() {
        // Both clips must come in the intent under these keys; `!!` throws if either is missing.
        media1 = intent.getParcelableExtra("videoPath1")!!
        media2 = intent.getParcelableExtra("videoPath2")!!
        tv_end_time.text = media1.duration
        tv_end_time2.text = media2.duration
        tv_name.text = media1.name
        tv_name2.text = media2.name
        topBar.setTitle("拼接")
        topBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })
        // Hiding the card does not clear media1, so the join refuses to run until a new one is
        // picked.
        iv_del.setOnClickListener {
            Cl_1.visibility= View.GONE
            add1.visibility= View.VISIBLE
        }
        // Sets the active slot's seek bar maximum to the clip length in milliseconds, the same
        // unit the handler writes as progress.
        mMediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer) {
                if(playPos==1){
                    seek_bar_audio.max = mMediaPlayer.duration
                }else if(playPos==2){
                    seek_bar_audio2.max = mMediaPlayer.duration
                }
            }
        })

        // onPlay installs its own completion listener, which replaces this one, so this one
        // applies only until the first clip is played.
        mMediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                msec=0
                seek_bar_audio.progress=msec
                mMediaPlayer.seekTo(msec)
                if(playPos==1){
                    seek_bar_audio.progress=msec

                }else if(playPos==2){
                    seek_bar_audio2.progress=msec
                }
            }
        })

        tv_add1.setOnClickListener {
            // Only the first entry of the picked list is used.
            PickerMediaActivity.show(mActivity, PickerMediaActivity.typeAudio, object : PickerMediaActivity.PickerListener {
                override fun onPicker(mediaList: ArrayList<MediaModel>) {
                   // Replacing media1 and showing Cl_1 again is what lets the visibility check in
                   // the join button pass.
                   media1 = mediaList[0]
                    tv_end_time.text = media1.duration
                    tv_name.text = media1.name
                    Cl_1.visibility= View.VISIBLE
                    add1.visibility= View.GONE
                }
            })
        }

        iv_del2.setOnClickListener {
            Cl_2.visibility= View.GONE
            add2.visibility= View.VISIBLE
        }
        tv_add2.setOnClickListener {
            PickerMediaActivity.show(mActivity, PickerMediaActivity.typeAudio, object : PickerMediaActivity.PickerListener {
                override fun onPicker(mediaList: ArrayList<MediaModel>) {
                    media2= mediaList[0]
                    Cl_2.visibility= View.VISIBLE
                    add2.visibility= View.GONE
                    tv_end_time2.text = media2.duration
                    tv_name2.text = media2.name
                }
            })
        }
        // Pauses only when slot 1 is the slot that is playing. Otherwise it switches the player to
        // slot 1 and starts from the beginning, so pressing again after a pause restarts the clip.
        // For example, if slot 2 is playing, playPos is 2, so the else branch runs and clip 1
        // replaces clip 2. The handler is restarted because it stops polling once playback stops.
        ib_play.setOnClickListener {
            if (playPos==1&&mMediaPlayer.isPlaying) {
                mMediaPlayer.pause()
                ib_play.setImageResource(R.mipmap.ic_play)
                ib_play2.setImageResource(R.mipmap.ic_play)
            } else {
                playPos=1
                ib_play.setImageResource(R.mipmap.ic_play)
                ib_play2.setImageResource(R.mipmap.ic_play)
                onPlay(media1)
                mHandler.start()
            }
        }
        // Mirror of the slot 1 toggle, with playPos 2 and media2.
        ib_play2.setOnClickListener {
            if (playPos==2&&mMediaPlayer.isPlaying) {
                mMediaPlayer.pause()
                ib_play.setImageResource(R.mipmap.ic_play)
                ib_play2.setImageResource(R.mipmap.ic_play)
            } else {
                playPos=2
                ib_play.setImageResource(R.mipmap.ic_play)
                ib_play2.setImageResource(R.mipmap.ic_play)
                onPlay(media2)
                mHandler.start()
            }
        }
        qib_hb.setOnClickListener {
            // The check reads card visibility, not the media fields, so a clip removed with the
            // delete icon blocks the join even though its model is still set.
            if (Cl_1.visibility != View.VISIBLE || Cl_2.visibility != View.VISIBLE) {
                ToastUtils.show("请选择音频！")
                return@setOnClickListener
            }
            showLoading("拼接中")
            // FFmpeg runs in a GlobalScope coroutine, off the main thread; each callback uses
            // runOnUiThread before touching views.
            GlobalScope.launch {
                // Step 1 transcodes clip 1 to outFilePath1; step 2 is only launched from this
                // callback's onComplete.
                FFmpegCommand.runCmd(FFmpegUtils.transformAudio(media1.path,outFilePath1), object : CommonCallBack() {
                override fun onCancel() {
                    super.onCancel()
                }


                override fun onComplete() {
                    runOnUiThread {
                        // Each step is launched in a new coroutine, so the FFmpeg call does not
                        // run on the UI thread that onComplete posted to.
                        GlobalScope.launch {
                            // This local name hides the field targetPath. The final file takes its
                            // extension from clip 1's name through getSuffix.
                            val  targetPath = App.getContext().audioPath + "/audio_cut_" + FileUtils.getRandomFileName()+FileUtils.getSuffix(media1.name)
                            FFmpegCommand.runCmd(FFmpegUtils.transformAudio(media2.path,outFilePath2), object : CommonCallBack() {
                                override fun onCancel() {
                                    super.onCancel()
                                }

                                override fun onComplete() {
                                    runOnUiThread {
                                        GlobalScope.launch {
                                            // Step 3 concatenates the two intermediate files,
                                            // passed in slot order, into targetPath; callback()
                                            // handles its result.
                                            FFmpegCommand.runCmd(FFmpegUtils.concatAudio(outFilePath1, outFilePath2, targetPath), callback("音频合并", targetPath))
                                        }
                                    }
                                }

                                override fun onStart() {
                                    super.onStart()
                                }

                                // If clip 2 fails, the intermediate file already made from clip 1
                                // is deleted and the loading dialog is closed.
                                override fun onError(errorCode: Int, errorMsg: String?) {
                                    super.onError(errorCode, errorMsg)
                                    runOnUiThread {
                                        hideLoading()
                                        MediaUtils.deleteAudio(mActivity, outFilePath1)
                                        ToastUtils.show("混合失败")
                                    }
                                }
                            })
                        }
                    }
                }

                override fun onStart() {
                    super.onStart()
                }

                // If clip 1 fails, the chain stops here, so steps 2 and 3 never start.
                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    runOnUiThread {
                        hideLoading()
                        MediaUtils.deleteAudio(mActivity, outFilePath1)
                        ToastUtils.show("混合失败")
                    }
                }
            })
            }
        }
        showSecondPageAd_TwoBanner(bannerView,bannerView2)
    }
    /**
     * Polls the player on the main looper every 50 ms while it is playing and copies the position
     * into the seek bar of the slot in playPos. It stops by itself once playback is paused or
     * done, so each play click must call start() again.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        private val runnable = Runnable { start() }
        /**
         * 重新启动
         */
        fun start() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            if (!mMediaPlayer.isPlaying) {
                return
            }
            // For example, at 61500 ms the active seek bar's progress becomes 61500, and the label
            // shows that value as formatted by ThisUtils.updateTime.
            msec = mMediaPlayer.currentPosition
            when(playPos){
                1->{
                    seek_bar_audio.progress=msec
                    tv_start_time.text=  ThisUtils.updateTime(msec )

                }
                2->{
                    seek_bar_audio2.progress=msec
                    tv_start_time2.text=  ThisUtils.updateTime(msec )
                }
            }
            // The runnable calls start(), which sends message 0 again. The loop ends at the
            // isPlaying check once playback pauses or completes.
            postDelayed(runnable, 50)
        }
    }
    /**
     * Always plays the model from its start. Callers must set playPos first, because the pause
     * icon is chosen from it. prepare() is synchronous, so loading happens on the calling thread.
     * If the path cannot be played, the exception is caught and shown as a toast, and both icons
     * stay as play icons.
     */
    fun onPlay(model: MediaModel) {
        try {
            if (mMediaPlayer.isPlaying) {
                mMediaPlayer.pause()
            }
            mMediaPlayer.reset()
            mMediaPlayer.setDataSource(model.path)
            mMediaPlayer.isLooping = false
            mMediaPlayer.prepare()
            // The listener set here only puts both icons back to play; it does not rewind or reset
            // the seek bars.
            mMediaPlayer.setOnCompletionListener {
                ib_play.setImageResource(R.mipmap.ic_play)
                ib_play2.setImageResource(R.mipmap.ic_play)
            }
            mMediaPlayer.start()
            if(playPos==1){
                ib_play.setImageResource(R.mipmap.ic_pause)

            }else if(playPos==2){
                ib_play2.setImageResource(R.mipmap.ic_pause)
            }
        } catch (e: java.lang.Exception) {
            Toast.makeText(this, "播放失败！", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }


    override fun getContentViewId(): Int {
        return R.layout.activity_joint
    }

    /**
     * The player is reset only if it was playing, so after returning a clip must be started again
     * with its play button. The handler's next tick sees the player is not playing and stops.
     */
    override fun onPause() {
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
            mMediaPlayer.reset()
            ib_play.setImageResource(R.mipmap.ic_play)
            ib_play2.setImageResource(R.mipmap.ic_play)
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Pending ticks are removed first, so no queued handleMessage can call isPlaying on the
        // released player.
        mHandler.removeCallbacksAndMessages(null)
        mMediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds the handler for the final concat step. A cancel deletes the partial output with
     * FileUtils.delFile, and an error deletes it with MediaUtils.deleteAudio. On success the media
     * store is refreshed so the new file shows up, LocalAudioActivity opens with type 2, and this
     * screen finishes.
     */
    fun callback(msg: String, targetPath: String): CommonCallBack {
        return object : CommonCallBack() {
            override fun onCancel() {
                runOnUiThread {
                    hideLoading()
                    ToastUtils.show("用户取消")
                    FileUtils.delFile(targetPath)
                }
            }

            override fun onComplete() {
                runOnUiThread {
                    hideLoading()
                    ToastUtils.show("合并成功")
                    MediaUtils.refreshSystemMedia(mActivity, targetPath)
                    startActivity<LocalAudioActivity>("type" to 2,"title" to "我的作品")
                    finish()
                }
            }

            override fun onProgress(progress: Int, pts: Long) {
            }

            override fun onStart() {
                runOnUiThread {

                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                // The FFmpeg message is logged only when it is not null.
                errorMsg?.let { Log.d("FFmpegCmd", it) }
                runOnUiThread {
                    MediaUtils.deleteAudio(mActivity, targetPath)
                    hideLoading()
                    ToastUtils.show("合并失败")
                }
            }
        }
    }
}
