/*
 * Checks that opening a mini app loads its URL in the WebView with the bridge under JS_NAME, and
 * that the loading view stays visible until the WebViewClient reports the page finished.
 */
package com.garmevia.ui

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GarmeviaActivityTest : HostAppTest() {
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
}
