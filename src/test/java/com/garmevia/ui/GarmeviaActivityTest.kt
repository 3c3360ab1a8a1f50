package com.garmevia.ui

import android.app.Activity
import android.view.View
import com.garmevia.sdk.Garmevia
import com.garmevia.sdk.MiniApp
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Opens mini apps the way a host app does: Garmevia.init, then Garmevia.open.
 */
@RunWith(RobolectricTestRunner::class)
open class GarmeviaActivityTest {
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
        return Robolectric.buildActivity(GarmeviaActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun openLoadsTheAppUrlWithTheBridgeUntilThePageFinishes() {
        val activity = open()
        val webView = shadowOf(activity.webView)
        assertEquals(app.url, webView.lastLoadedUrl)
        assertNotNull(webView.getJavascriptInterface(GarmeviaActivity.JS_NAME))
        assertEquals(View.VISIBLE, activity.loadingView!!.visibility)
        webView.webViewClient.onPageFinished(activity.webView, app.url)
        assertEquals(View.GONE, activity.loadingView!!.visibility)
    }

    @Test
    fun aUrlSavedInGarmeviaStorageIsResumedOnce() {
        Garmevia.getStorage()!!.saveValue(app.appId, "http://localhost/shop/cart")
        assertEquals("http://localhost/shop/cart", shadowOf(open().webView).lastLoadedUrl)
        assertEquals(app.url, shadowOf(open().webView).lastLoadedUrl)
    }
}
