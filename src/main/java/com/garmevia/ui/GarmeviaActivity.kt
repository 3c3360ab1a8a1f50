package com.garmevia.ui

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import app.bridge.WebAppBridge
import app.bridge.WebEventHandler
import app.bridge.model.ConfirmBoxParams
import app.bridge.model.NavigationBarParams
import app.bridge.model.OpenMiniAppParams
import app.bridge.model.TabBarConfig
import app.bridge.model.ToggleState
import app.storage.StorageBridge
import app.ui.AuthDialog
import com.garmevia.garmevia.R
import com.garmevia.js.params.CustomEvent
import com.garmevia.sdk.Garmevia
import com.garmevia.sdk.MiniApp
import org.json.JSONObject

/**
 * Shows one mini app: its page in a WebView that the page drives through WebAppBridge.
 */
class GarmeviaActivity : AppCompatActivity(), WebEventHandler {
    @JvmField var webView: WebView? = null
    @JvmField var loadingView: View? = null
    @JvmField var errorView: View? = null
    @JvmField val loadState = LoadState()
    var popupMenu: PopupMenu? = null
    private var miniApp: MiniApp? = null
    private var bridge: WebAppBridge? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_activity)
        val app = Garmevia.getMiniApp(intent.getStringExtra(Garmevia.EXTRA_APP_ID))!!
        miniApp = app
        loadingView = findViewById(R.id.loading_view)
        errorView = findViewById(R.id.error_view)

        val webView = findViewById<WebView>(R.id.webview)!!
        this.webView = webView
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = PageClient()
        bridge = WebAppBridge(this, this).also { webView.addJavascriptInterface(it, JS_NAME) }
        // The URL saved at the last close is read once, then the app starts from its own URL again.
        webView.loadUrl(storage().readValue(app.appId) ?: app.url)
    }

    fun storage(): StorageBridge = StorageProvider()!!

    override fun onMessage(token: String) {
        storage().putValue(miniApp!!.appId, token)
    }

    override fun onUrlChanged(requestId: String) {
        storage().removeValue(miniApp!!.appId)
        dispatchEvent(this, "GarmeViaWebAppClearToken", JSONObject().put("request_id", requestId))
    }

    override fun onTitleChanged(requestId: String) {
        val appId = miniApp!!.appId
        dispatchEvent(this, "GarmeViaWebAppGetInitData",
            JSONObject().put("request_id", requestId).put("app_id", appId).put("token", storage().getValue(appId)))
    }

    override fun handleLoadEvent(params: ConfirmBoxParams) {
        val dialog = AuthDialog(miniApp!!.logo, params, this)
        dialog.okListener = ConfirmBoxAction(dialog, this, params)
        dialog.dismissListener = CancelDialogAction(dialog)
        dialog.show()
    }

    override fun handleErrorEvent(params: OpenMiniAppParams) {
        Garmevia.open(this, params.appId)
    }

    override fun handlePageEvent(config: TabBarConfig) {}

    override fun handleNavigationEvent(params: NavigationBarParams) {}

    override fun handleToggleEvent(state: ToggleState) {}

    override fun handleCustomEvent(event: CustomEvent) {
        Garmevia.customEventListener?.invoke(event) { answer ->
            runOnUiThread {
                dispatchEvent(this, "GarmeViaWebAppCustomEvent", JSONObject().put("request_id", answer.requestId)
                    .put("type", answer.type).put("payload", JSONObject(answer.payload)).put("error_type", answer.errorType))
            }
        }
    }

    private inner class PageClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            loadingView?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * The name under which the page finds the bridge: window.GarmeVia.GarmeViaWebAppSaveToken(body).
         */
        const val JS_NAME = "GarmeVia"

        fun currentMiniApp(activity: GarmeviaActivity): MiniApp? = activity.miniApp

        internal fun bridgeHolder(activity: GarmeviaActivity): WebAppBridge? = activity.bridge

        fun evaluateScript(activity: GarmeviaActivity, script: String) {
            activity.webView?.evaluateJavascript(script, null)
        }

        /**
         * Answers the page the way ConfirmBoxAction does: a GarmeViaWebAppEvent with detail { type, data }.
         */
        fun dispatchEvent(activity: GarmeviaActivity, type: String, data: JSONObject) = evaluateScript(activity,
            "window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', " +
                "{ bubbles: false, cancelable: false, detail: { type: '$type', data: $data } }))")
    }
}

/**
 * hasError is set by a main-frame load error and cleared by a reload.
 */
class LoadState {
    @JvmField var hasError = false
}
