/*
 * Shows one bundled HTML page in a WebView with a back button in the top bar: the privacy policy,
 * the user agreement or the purchase notice, chosen by the type extra that showRule sets. After
 * each page finishes loading, it calls page-side JavaScript functions to fill in the company name,
 * the app name and a contact value.
 */
package com.valdavel.audio.editing.activity

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.valdavel.audio.editing.R
import com.valdavel.audio.editing.base.BaseActivity
import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.startActivity

class PrivacyActivity : BaseActivity() {
    companion object {
        const val ShowPolicy = 0
        const val ShowUserAgreement = 1
        const val VIPRULE = 2

        @JvmStatic
        fun showRule(context: Context?, type: Int) {
            context ?: return
            // Anko's startActivity puts type under the same "type" key that init reads back.
            context.startActivity<PrivacyActivity>("type" to type)
        }
    }
    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener{finish() }
        // A missing extra falls back to the privacy policy.
        val type = intent.getIntExtra("type", ShowPolicy)
        // JavaScript must be on, or the evaluateJavascript calls in onPageFinished could not run
        // the page's functions.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // These calls wait for onPageFinished because the functions they call come from
                // the loaded page; the resource strings are placed between single quotes as they
                // are.
                webView.evaluateJavascript("setCompany('${getString(R.string.companyname)}')") {}
                webView.evaluateJavascript("textModify('${getString(R.string.app_name)}')") {}
                webView.evaluateJavascript("setQQ('contact@mail.example')") {}
            }
        }
        when (type) {
            ShowPolicy -> {
                topBar.setTitle("隐私政策")
                webView.loadUrl("file:///android_asset/privacy_policy.html")
            }
            VIPRULE -> {
                topBar.setTitle("购买须知")
                webView.loadUrl("file:///android_asset/vip.html")
            }
            else -> {
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_privacy
    }

}
