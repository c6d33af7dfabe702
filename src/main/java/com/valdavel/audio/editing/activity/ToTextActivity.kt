package com.valdavel.audio.editing.activity

import android.content.Intent
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.widget.Toast
import com.valdavel.audio.editing.R
import com.valdavel.audio.editing.ad.AdActivity
import com.valdavel.audio.editing.entity.MediaModel
import com.valdavel.audio.editing.util.ToastUtils
import kotlinx.android.synthetic.main.activity_to_text.*
import java.io.File

/**
 * 音频转文字: the platform's speech recogniser reads the audio file and its text is shown.
 */
class ToTextActivity : AdActivity() {
    private var recognizer: SpeechRecognizer? = null
    /** The audio handed to the recogniser; the caller closes it. */
    private var source: ParcelFileDescriptor? = null

    override fun init() {
        topBar.setTitle("音频转文字")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val model = intent.getParcelableExtra<MediaModel>("model")
        if (model == null) {
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        tv_name.text = model.name
        tv_duration.text = model.duration
        recognize(model)
    }

    private fun recognize(model: MediaModel) {
        val source = ParcelFileDescriptor.open(File(model.path), ParcelFileDescriptor.MODE_READ_ONLY)
        this.source = source
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, source)
        recognizer = SpeechRecognizer.createSpeechRecognizer(this).apply {
            setRecognitionListener(object : RecognitionListener {
                override fun onResults(results: Bundle) {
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
        recognizer?.destroy()
        source?.close()
        super.onDestroy()
    }

    override fun getContentViewId(): Int = R.layout.activity_to_text
}
