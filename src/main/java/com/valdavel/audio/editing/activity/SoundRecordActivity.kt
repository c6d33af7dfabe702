/*
 * Records microphone audio to a WAV file through the shared IdealRecorder, shows elapsed time and
 * a waveform, and lets the user confirm only a take that was saved. One button toggles: record()
 * either stops the running take or deletes the previous file and starts a new one. StatusListener
 * callbacks set startRecord, which drives the once-per-second duration runnable, and
 * recordSuccess, which sure() checks. The permission result is kept in havePermission, which gates
 * record().
 */
package com.valdavel.audio.editing.activity

import android.app.Activity
import android.media.AudioFormat
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast

import com.valdavel.audio.editing.App
import com.valdavel.audio.editing.R
import com.valdavel.audio.editing.ad.AdActivity
import com.valdavel.audio.editing.entity.MessageEvent
import com.valdavel.audio.editing.util.FileUtils
import com.valdavel.audio.editing.util.MediaUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import kotlinx.android.synthetic.main.activity_sound_record.*

import org.greenrobot.eventbus.EventBus

import tech.oom.idealrecorder.IdealRecorder
import tech.oom.idealrecorder.IdealRecorder.RecordConfig
import tech.oom.idealrecorder.StatusListener

class SoundRecordActivity : AdActivity() {

    /**
     * Bound to the main looper, so the runnable updates the duration TextView on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var startRecord = false
    /**
     * Starts true, so record() is allowed until a permission callback reports failure.
     */
    private var havePermission = true
    /**
     * 0 means unset. The first tick of a take fills it with that tick's uptime.
     */
    private var startTime: Long = 0L
    private lateinit var recordConfig: RecordConfig
    private lateinit var idealRecorder: IdealRecorder
    /**
     * Path of the current take. Starting a new take uses it to delete the old file.
     */
    private var savePath: String? = null
    /**
     * sure() accepts only 2. A new take resets it to 0, so confirming waits for that take's result.
     */
    private var recordSuccess = 0 //0:未进行  1：失败 2：成功


    override fun init() {
        topBar.setTitle("录音")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        idealRecorder = IdealRecorder.getInstance()
        // Microphone input, 22050 Hz, mono, 16-bit PCM.
        recordConfig = RecordConfig(
            MediaRecorder.AudioSource.MIC,
            22050, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )

        getPermission()

        ib_sound_record.setOnClickListener {
            record()
        }
        tv_sure.setOnClickListener {
            sure()
        }
        tv_cancel.setOnClickListener {
            finish()
        }

        //广告展示，第二页
        showSecondPageAd_TwoBanner(bannerView,bannerView2)
    }

    private fun getPermission() {
        XXPermissions.with(this)
            .permission(Permission.MANAGE_EXTERNAL_STORAGE, Permission.RECORD_AUDIO)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    if (all) {
                        havePermission = true
                    } else {
                        havePermission = false
                        Toast.makeText(
                            this@SoundRecordActivity, "获取权限失败，录音无法使用！",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    Toast.makeText(
                        this@SoundRecordActivity, "获取权限失败，录音无法使用！",
                        Toast.LENGTH_SHORT
                    ).show()
                    havePermission = false
                }
            })
    }

    private val runnable: Runnable = object : Runnable {
        // Ticks land on whole uptime seconds. Example: uptime 12345 gives pastInSecond 345 and
        // untilNextSecond 655, so the next run is at 13000. The runnable reschedules itself only
        // while startRecord is true.
        override fun run() {
            val uptimeMillis = SystemClock.uptimeMillis()

            // 1秒之后再次发送消息到handler
            val pastInSecond = uptimeMillis % 1000
            val untilNextSecond = 1000 - pastInSecond
            // 1秒之后再次发送消息到handler，形参一定要是uptimeMillis
            val nextSecond = untilNextSecond + uptimeMillis
            if (startRecord) {
                handler.postAtTime(this, nextSecond)
                if (startTime == 0L) {
                    startTime = uptimeMillis
                }
                // Example: 3725000 ms gives sec 3725, minute 62, hour 1, so the display is
                // "01:02:05". The first tick shows 00:00:00 because startTime was just set.
                val time = uptimeMillis - startTime
                val sec = time / 1000
                val minute = sec / 60
                val hour = minute / 60
                val currMinute = minute % 60
                val currSec = sec % 60

                tv_sound_record_duration.text =
                    String.format("%02d:%02d:%02d", hour, currMinute, currSec)
            } else {
                // Once recording has stopped, this last run resets the start time and does not
                // repost. The next take then counts from its own start.
                startTime = 0
            }
        }
    }

    private fun record() {
        if (!havePermission) {
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("您未授予相关权限，录音无法使用！")
                .addAction("确定") { dialog, _ ->
                    dialog.dismiss()
                }.show()
            return
        }
        if (startRecord) {
            // startRecord is not changed here. It flips to false only when onStopRecording
            // arrives.
            idealRecorder.stop()
            return
        }
        if (!savePath.isNullOrEmpty()) {
            // The previous take is removed from the media store and from disk before a new path is
            // made.
            MediaUtils.deleteAudio(this@SoundRecordActivity, savePath)
            FileUtils.delFile(savePath)
        }
        // sure() is refused until this take's save callback sets the result.
        recordSuccess = 0
        savePath = App.getContext().audioPath + "/record_" + FileUtils.getRandomFileName() + ".wav"
        idealRecorder.setRecordFilePath(
            savePath
        )
        //设置录音配置
        //录音时长不限
        //每200ms回调一次录音数据
        idealRecorder.setRecordConfig(recordConfig)
            .setMaxRecordTime(Int.MAX_VALUE)
            .setVolumeInterval(200)
        //设置录音监听器，监听录音是否开始暂停之类，以及判断录音是否成功
        idealRecorder.setStatusListener(getStatusListener())
        idealRecorder.start()
    }

    private fun getStatusListener(): StatusListener {
        return object : StatusListener {
            //开始录音
            override fun onStartRecording() {
                startRecord = true
                // This starts the tick chain, and startTime is still 0 at this point.
                handler.post(runnable)
                ib_sound_record.setImageResource(R.mipmap.ic_sound_record_stop)
            }

            //停止录音
            override fun onStopRecording() {
                startRecord = false
                ib_sound_record.setImageResource(R.mipmap.ic_sound_record_start)
            }

            //录音数据
            override fun onRecordData(data: ShortArray, length: Int) {
                // Only every 60th sample reaches the waveform. Example: length 4410 adds indices
                // 0, 60, … 4380, which is 74 points.
                for (i in 0 until length step 60) {
                    wave_view.addData(data[i])
                }
            }

            //录音文件保存失败回调这个
            override fun onFileSaveFailed(error: String?) {
                recordSuccess = 1
                // A failed save removes the file, and sure() then reports failure.
                MediaUtils.deleteAudio(this@SoundRecordActivity, savePath)
                FileUtils.delFile(savePath)
                Toast.makeText(this@SoundRecordActivity, "录音保存失败！", Toast.LENGTH_SHORT)
                    .show()
            }

            //录音文件保存成功回调这个
            override fun onFileSaveSuccess(fileUri: String?) {
                recordSuccess = 2
                // Makes the saved file visible to media scans such as SelectAudioActivity's list.
                MediaUtils.refreshSystemMedia(this@SoundRecordActivity, savePath)
                Toast.makeText(this@SoundRecordActivity, "录音已保存！", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    private fun sure() {
        when (recordSuccess) {
            0 -> {
                QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("录音未开始或结束！")
                    .addAction("确定") { dialog, _ ->
                        dialog.dismiss()
                    }.show()
            }
            1 -> {
                QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("录音保存失败，无法进行确认操作！")
                    .addAction("确定") { dialog, _ ->
                        dialog.dismiss()
                    }.show()
            }
            2 -> {
                // The event is posted before the result is set and the screen closes.
                EventBus.getDefault().post(MessageEvent.soundRecordTurnEvent())
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_sound_record
    }

    /**
     * Leaving while recording stops the shared recorder, which finishes and saves the take, and
     * ends the duration ticks.
     */
    override fun onDestroy() {
        idealRecorder.stop()
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }
}
