/*
 * Plays a host app under Robolectric and prints, without asserting, the URL the mini app loaded,
 * the class behind window.GarmeVia and which parts of the screen are visible. The page URL comes
 * from the garmevia.url system property or falls back to the example URL.
 */
package com.garmevia

import android.app.Activity
import android.view.View
import com.garmevia.garmevia.R
import com.garmevia.sdk.Garmevia
import com.garmevia.sdk.MiniApp
import com.garmevia.ui.GarmeviaActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start example: plays a host app under Robolectric and prints what the screen shows.
 * Run: mvn -q test -Dtest=HostExample -Dgarmevia.url=https://example.org/app/
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun openMiniApp() {
        // The host's part: no Chrome here, and Picasso's provider that a manifest merge installs.
        shadowOf(RuntimeEnvironment.getApplication())
            .declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // A plain Activity serves as the host: its Context inits Garmevia and it records the
        // intent that open starts.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()

        val url = System.getProperty("garmevia.url", "https://example.org/app/")
        Garmevia.init(host, listOf(MiniApp("example", url, "$url/logo.png")))
        Garmevia.open(host, "example")

        // Robolectric records the started intent instead of launching it; building from it carries
        // EXTRA_APP_ID into onCreate.
        val activity = Robolectric.buildActivity(GarmeviaActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val webView = shadowOf(activity.webView)
        println("loaded URL: ${webView.lastLoadedUrl}")
        // Prints null when nothing is registered under JS_NAME.
        println("bridge: window.${GarmeviaActivity.JS_NAME} = ${webView.getJavascriptInterface(GarmeviaActivity.JS_NAME)?.javaClass?.name}")
        for ((name, id) in listOf("app bar" to R.id.app_bar, "web view" to R.id.webview, "more button" to R.id.more_button,
                "close button" to R.id.close_button, "tab bar" to R.id.tab_bar, "loading view" to R.id.loading_view, "error view" to R.id.error_view)) {
            // "hidden" covers both INVISIBLE and GONE.
            println("$name: ${if (activity.findViewById<View>(id)!!.visibility == View.VISIBLE) "visible" else "hidden"}")
        }
    }
}
