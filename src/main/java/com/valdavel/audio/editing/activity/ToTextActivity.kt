/*
 * Turns one picked audio file into text. init reads the MediaModel extra, shows its name and
 * duration and calls decode. decode has ffmpeg write a temporary PCM file on a background
 * coroutine. On success, recognize runs on the UI thread, opens that file and hands its descriptor
 * to a SpeechRecognizer, whose results fill tv_text. recognizer, source and pcm are kept as fields
 * so that onDestroy can release them.
 */
package com.valdavel.audio.editing.activity

import android.content.Intent
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.widget.Toast
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.valdavel.audio.editing.R
import com.valdavel.audio.editing.ad.AdActivity
import com.valdavel.audio.editing.entity.MediaModel
import com.valdavel.audio.editing.util.ToastUtils
import kotlinx.android.synthetic.main.activity_to_text.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * 音频转文字: ffmpeg decodes the audio file into raw PCM in the speech recogniser's default format
 * (16-bit, 16 kHz, mono), the platform's recogniser reads that PCM and its text is shown.
 */
class ToTextActivity : AdActivity() {
    private var recognizer: SpeechRecognizer? = null
    /** The audio handed to the recogniser; the caller closes it. */
    private var source: ParcelFileDescriptor? = null
    /** The decoded PCM in the cache folder, deleted when the screen closes. */
    private var pcm: File? = null

    /**
     * BaseActivity.onCreate calls this after the layout is set, so the synthetic views already
     * exist.
     */
    override fun init() {
        topBar.setTitle("音频转文字")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val model = intent.getParcelableExtra<MediaModel>("model")
        // Without a model there is nothing to decode, so the screen closes after the toast.
        if (model == null) {
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        tv_name.text = model.name
        tv_duration.text = model.duration
        decode(model)
    }

    private fun decode(model: MediaModel) {
        // createTempFile picks a unique name in cacheDir, so two runs never write the same file.
        val pcm = File.createTempFile("to_text", ".pcm", cacheDir)
        this.pcm = pcm
        // -vn drops any video stream; s16le, -ac 1 and -ar 16000 give headerless little-endian
        // 16-bit mono at 16 000 samples per second, so 2 s of audio becomes 2 × 16 000 × 2 = 64
        // 000 bytes.
        val cmd = arrayOf("ffmpeg", "-i", model.path, "-vn", "-f", "s16le", "-ac", "1", "-ar", "16000", pcm.path)
        // ffmpeg runs off the main thread; the recogniser starts on the UI thread once it is done.
        GlobalScope.launch {
            FFmpegCommand.runCmd(cmd, object : CommonCallBack() {
                override fun onComplete() {
                    // The platform recogniser has to be created and started on the main thread,
                    // hence the hop back from the ffmpeg callback.
                    runOnUiThread { recognize(pcm) }
                }

                override fun onError(code: Int, message: String?) {
                    runOnUiThread { ToastUtils.show("识别失败") }
                }
            })
        }
    }

    private fun recognize(pcm: File) {
        // The descriptor is stored in a field so onDestroy can close it after the recogniser is
        // gone.
        val source = ParcelFileDescriptor.open(pcm, ParcelFileDescriptor.MODE_READ_ONLY)
        this.source = source
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, source)
        recognizer = SpeechRecognizer.createSpeechRecognizer(this).apply {
            setRecognitionListener(object : RecognitionListener {
                override fun onResults(results: Bundle) {
                    // The candidate transcriptions are joined one per line; a null list leaves the
                    // text null, which a TextView shows as empty.
                    tv_text.text = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                        ?.joinToString("\n")
                }

                override fun onError(error: Int) {
                    ToastUtils.show("识别失败")
                }

                override fun onReadyForSpeech(params: Bundle?) {}
                override fun onBeginningOfSpeech() {}
                override fun onRmsChanged(rmsdB: Float) {}
                override fun onBufferReceived(buffer: ByteArray?) {}
                override fun onEndOfSpeech() {}
                override fun onPartialResults(partialResults: Bundle?) {}
                override fun onEvent(eventType: Int, params: Bundle?) {}
            })
            startListening(intent)
        }
    }

    override fun onDestroy() {
        // The recogniser is destroyed before the descriptor is closed and the file deleted, so it
        // stops reading first.
        recognizer?.destroy()
        source?.close()
        pcm?.delete()
        super.onDestroy()
    }

    /**
     * BaseActivity.onCreate inflates this layout before init runs.
     */
    override fun getContentViewId(): Int = R.layout.activity_to_text
}
