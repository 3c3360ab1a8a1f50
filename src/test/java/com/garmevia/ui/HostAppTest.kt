/*
 * Shared setup for the Robolectric tests: each test starts with the Custom Tabs service
 * unbindable, Picasso's provider installed, a plain host Activity and Garmevia holding two apps,
 * shop and news, the latter with an empty logo. open, page and lastScript let a test act as host,
 * act as page and read the page's answer.
 */
package com.garmevia.ui

import android.app.Activity
import com.garmevia.sdk.Garmevia
import com.garmevia.sdk.MiniApp
import com.squareup.picasso.PicassoProvider
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Opens mini apps the way a host app does: Garmevia.init, then Garmevia.open; the page's calls go
 * through the bridge that the activity added to its WebView.
 */
@RunWith(RobolectricTestRunner::class)
abstract class HostAppTest {
    val app = MiniApp("shop", "http://localhost/shop/index.html", "http://localhost/shop/logo.png")
    lateinit var host: Activity

    @Before
    fun startHost() {
        shadowOf(RuntimeEnvironment.getApplication())
            .declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Garmevia.init(host, listOf(app, MiniApp("news", "http://localhost/news/", "")))
    }

    fun open(appId: String = app.appId): GarmeviaActivity {
        Garmevia.open(host, appId)
        // Turns the intent that Garmevia.open recorded into a running GarmeviaActivity.
        return Robolectric.buildActivity(GarmeviaActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    fun GarmeviaActivity.page(call: String, body: String) {
        val bridge = shadowOf(webView).getJavascriptInterface(GarmeviaActivity.JS_NAME)
        // Calls the bridge the way the page's JavaScript does: "SaveToken" calls
        // GarmeViaWebAppSaveToken(String) by reflection.
        bridge.javaClass.getMethod("GarmeViaWebApp$call", String::class.java).invoke(bridge, body)
    }

    val GarmeviaActivity.lastScript: String? get() = shadowOf(webView).lastEvaluatedJavascript
}
