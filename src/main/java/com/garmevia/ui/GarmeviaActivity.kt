/*
 * Runs one mini app, picked by the id in the starting intent, as a page in a WebView with
 * JavaScript on and a WebAppBridge added under JS_NAME. The bridge calls back the WebEventHandler
 * methods here, which change the app bar, tab bar, action buttons or token store and answer the
 * page through dispatchEvent, a script that fires a GarmeViaWebAppEvent on window. onCreate must
 * run first, since it sets miniApp, which each handler reads with !!. Tab bar state is kept across
 * configs in tabOptions and selectedTabId; loadState and the loading and error views are shared
 * with PageClient.
 */
package com.garmevia.ui

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import app.bridge.WebAppBridge
import app.bridge.WebEventHandler
import app.bridge.model.ConfirmBoxParams
import app.bridge.model.NavigationBarParams
import app.bridge.model.OpenMiniAppParams
import app.bridge.model.TabBarConfig
import app.bridge.model.ToggleState
import app.storage.StorageBridge
import app.ui.AuthDialog
import app.ui.BackPressAction
import app.ui.ClearCacheMenuListener
import app.ui.CustomTabsHelper
import app.ui.PopupMenuAction
import app.ui.ReloadClickListener
import app.ui.SaveAndCloseAction
import app.ui.listener.BottomTabClickListener
import app.ui.listener.FunctionClickAdapter
import com.garmevia.garmevia.R
import com.garmevia.js.params.CustomEvent
import com.garmevia.sdk.Garmevia
import com.garmevia.sdk.MiniApp
import com.garmevia.ui.view.BottomTabItem
import com.garmevia.ui.view.GarmeviaAppBar
import org.json.JSONObject

/**
 * Shows one mini app: its page in a WebView that the page drives through WebAppBridge.
 */
class GarmeviaActivity : AppCompatActivity(), WebEventHandler {
    @JvmField var webView: WebView? = null
    @JvmField var loadingView: View? = null
    @JvmField var errorView: View? = null
    /**
     * Set by PageClient on a main-frame error; onPageFinished never clears it, and ScreenTest
     * shows the retry button doing so.
     */
    @JvmField val loadState = LoadState()
    var popupMenu: PopupMenu? = null
    /**
     * Set once in onCreate; handlers and PageClient read it with !!, so they fail if called before
     * onCreate.
     */
    private var miniApp: MiniApp? = null
    private var bridge: WebAppBridge? = null
    private var customTabsHelper: CustomTabsHelper? = null

    /**
     * The tab bar as the page last set it; a config changes only what it carries.
     */
    private var tabOptions = TabBarConfig.Options("#FFFFFF", "#757575", "#000000", false, "#DDDDDD")
    /**
     * Null until the page sends activeTab or a tab is tapped; while null, or when no item has this
     * id, no tab is drawn selected.
     */
    private var selectedTabId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_activity)
        // Throws a NullPointerException if the extra is missing or names no app passed to
        // Garmevia.init; Garmevia.open checks the id before starting.
        val app = Garmevia.getMiniApp(intent.getStringExtra(Garmevia.EXTRA_APP_ID))!!
        miniApp = app
        loadingView = findViewById(R.id.loading_view)
        errorView = findViewById(R.id.error_view)

        val webView = findViewById<WebView>(R.id.webview)!!
        this.webView = webView
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = PageClient()
        // A JavaScript interface takes effect from the next page load, so it is added before the
        // loadUrl at the end and the first page already sees window.GarmeVia.
        bridge = WebAppBridge(this, this).also { webView.addJavascriptInterface(it, JS_NAME) }
        customTabsHelper = CustomTabsHelper(this)

        findViewById<GarmeviaAppBar>(R.id.app_bar)!!.apply {
            setNavigationOnClickListener(BackPressAction(this@GarmeviaActivity))
            setContentView(webView)
        }
        val moreButton = findViewById<View>(R.id.more_button)!!
        moreButton.setOnClickListener(FunctionClickAdapter(PopupMenuAction(this)))
        popupMenu = PopupMenu(this, moreButton).apply {
            menu.add(R.string.garmevia_clear_cache).setOnMenuItemClickListener(ClearCacheMenuListener(this@GarmeviaActivity))
        }
        findViewById<View>(R.id.close_button)!!.setOnClickListener(FunctionClickAdapter(SaveAndCloseAction(this)))
        findViewById<View>(R.id.retry_button)!!.setOnClickListener(ReloadClickListener(this))
        // The URL saved at the last close is read once, then the app starts from its own URL again.
        webView.loadUrl(storage().readValue(app.appId) ?: app.url)
    }

    override fun onDestroy() {
        customTabsHelper?.unbindService()
        super.onDestroy()
    }

    fun storage(): StorageBridge = StorageProvider()!!

    /**
     * Back from the app bar or the device: the page's history first, then the activity's own back.
     */
    override fun onBackPressed() {
        val webView = webView
        if (webView != null && webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    /**
     * Overwrites any earlier token for this app id and sends nothing back to the page.
     */
    override fun onSaveToken(token: String) {
        storage().putValue(miniApp!!.appId, token)
    }

    /**
     * Removes the token first, then echoes request_id so the page learns the clear is done;
     * request_id "9" gives data {"request_id":"9"}.
     */
    override fun onClearToken(requestId: String) {
        storage().removeValue(miniApp!!.appId)
        dispatchEvent(this, "GarmeViaWebAppClearToken", JSONObject().put("request_id", requestId))
    }

    /**
     * org.json's put drops a key whose value is null, so with no stored token the answer has no
     * token field; with t1 stored for shop it is {"request_id":"4","app_id":"shop","token":"t1"}.
     */
    override fun onGetInitData(requestId: String) {
        val appId = miniApp!!.appId
        dispatchEvent(this, "GarmeViaWebAppGetInitData",
            JSONObject().put("request_id", requestId).put("app_id", appId).put("token", storage().getValue(appId)))
    }

    /**
     * PageCallsTest shows OK answering the page with request_id and closing the dialog, while the
     * dismiss view cancels and sends nothing.
     */
    override fun handleConfirmBoxEvent(params: ConfirmBoxParams) {
        val dialog = AuthDialog(miniApp!!.logo, params, this)
        dialog.okListener = ConfirmBoxAction(dialog, this, params)
        dialog.dismissListener = CancelDialogAction(dialog)
        dialog.show()
    }

    /**
     * An unknown id is only logged by Garmevia.open; a known one starts a new GarmeviaActivity on
     * top of this one.
     */
    override fun handleOpenMiniAppEvent(params: OpenMiniAppParams) {
        Garmevia.open(this, params.appId)
    }

    /**
     * Each null field of the config leaves that part as it was. A new tab list replaces every item
     * with a fresh BottomTabItem whose badge is hidden, so badges must be sent again; items share
     * the width equally (width 0, weight 1).
     */
    override fun handleTabBarEvent(config: TabBarConfig) {
        config.enabled?.let { findViewById<View>(R.id.tab_bar)!!.visibility = if (it) View.VISIBLE else View.GONE }
        val tabs = findViewById<LinearLayout>(R.id.tabs)!!
        config.tabs?.let {
            tabs.removeAllViews()
            for (tab in it) {
                val item = BottomTabItem(this, tab)
                item.setOnClickListener(BottomTabClickListener(::onTabClick))
                tabs.addView(item, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        // Runs after any rebuild so badges reach the new items; a badge whose tabId has no item is
        // dropped.
        config.badges?.forEach { badge -> tabItems().find { it.tab.tabId == badge.tabId }?.setBadge(badge) }
        config.options?.let {
            // Merged field by field: with background #222222 set before and a config carrying only
            // selectedColor #00FF00, the background stays #222222.
            val old = tabOptions
            tabOptions = TabBarConfig.Options(it.background ?: old.background, it.color ?: old.color,
                it.selectedColor ?: old.selectedColor, it.hasBorder ?: old.hasBorder, it.borderColor ?: old.borderColor)
        }
        // A config without activeTab keeps the old selection, even across a new tab list.
        config.selectedTabId?.let { selectedTabId = it }
        drawTabBar()
    }

    private fun onTabClick(item: BottomTabItem) {
        selectedTabId = item.tab.tabId
        drawTabBar()
        dispatchEvent(this, "GarmeViaWebAppTabBarItemClick", JSONObject().put("tabId", item.tab.tabId))
    }

    private fun tabItems(): List<BottomTabItem> {
        val tabs = findViewById<LinearLayout>(R.id.tabs)!!
        return (0 until tabs.childCount).map { tabs.getChildAt(it) as BottomTabItem }
    }

    private fun drawTabBar() {
        val options = tabOptions
        findViewById<View>(R.id.tab_bar)!!.setBackgroundColor(Color.parseColor(options.background))
        findViewById<View>(R.id.tab_bar_border)!!.apply {
            // hasBorder is a nullable Boolean; only true shows the border, and it stays false
            // until a config sets it.
            visibility = if (options.hasBorder == true) View.VISIBLE else View.GONE
            setBackgroundColor(Color.parseColor(options.borderColor))
        }
        for (item in tabItems()) {
            // isSelected is set before setColors, which reads it to pick selectedColor or color.
            item.isSelected = item.tab.tabId == selectedTabId
            item.setColors(Color.parseColor(options.color), Color.parseColor(options.selectedColor))
        }
    }

    override fun handleNavigationEvent(params: NavigationBarParams) {
        findViewById<GarmeviaAppBar>(R.id.app_bar)!!.set(params)
    }

    override fun handleToggleEvent(state: ToggleState) {
        val color = if (state.enabled) Color.WHITE else Color.BLACK
        findViewById<Button>(R.id.more_button)!!.setTextColor(color)
        findViewById<Button>(R.id.close_button)!!.setTextColor(color)
    }

    override fun handleCustomEvent(event: CustomEvent) {
        // With no listener the page gets no answer. The listener may answer late or on another
        // thread, hence runOnUiThread, as WebView calls belong on the UI thread. A null errorType
        // is dropped by put, so payload {paid=true} for request 3, type pay gives data
        // {"request_id":"3","type":"pay","payload":{"paid":true}}.
        Garmevia.customEventListener?.invoke(event) { answer ->
            runOnUiThread {
                dispatchEvent(this, "GarmeViaWebAppCustomEvent", JSONObject().put("request_id", answer.requestId)
                    .put("type", answer.type).put("payload", JSONObject(answer.payload)).put("error_type", answer.errorType))
            }
        }
    }

    private inner class PageClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            // Also runs after an error, so the loading view goes while the error view stays.
            loadingView?.visibility = View.GONE
        }

        // WebView calls this form for main-frame errors only.
        @Deprecated("Deprecated in Java")
        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            loadState.hasError = true
            errorView?.visibility = View.VISIBLE
        }

        /**
         * A link to another host opens in a Custom Tab; the page stays where it was.
         */
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            if (uri.host == Uri.parse(miniApp!!.url).host) return false
            CustomTabsIntent.Builder(customTabsHelper?.session).build().launchUrl(this@GarmeviaActivity, uri)
            return true
        }
    }

    /**
     * dispatchEvent puts type in single quotes and data's JSON text in as a JS object literal:
     * type GarmeViaWebAppClearToken with {"request_id":"9"} gives detail: { type:
     * 'GarmeViaWebAppClearToken', data: {"request_id":"9"} }.
     */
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
