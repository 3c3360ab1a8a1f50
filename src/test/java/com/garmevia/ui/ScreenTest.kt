/*
 * Checks what the page's calls and the user's taps do on screen: the tab bar, the navigation bar
 * and its scroll fade, the action button colours, back handling, the more menu, close-and-resume,
 * the load error view and links to other hosts. Colours are read through small helpers: a view's
 * ColorDrawable background, a tab item by index, and the light status bar flag that asks for dark
 * icons.
 */
package com.garmevia.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import com.garmevia.garmevia.R
import com.garmevia.sdk.Garmevia
import com.garmevia.ui.view.BottomTabItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.util.ReflectionHelpers

class ScreenTest : HostAppTest() {
    /**
     * Fails with a ClassCastException if the background is not a ColorDrawable.
     */
    private fun View.color() = (background as ColorDrawable).color
    private fun GarmeviaActivity.tab(index: Int) = findViewById<LinearLayout>(R.id.tabs)!!.getChildAt(index) as BottomTabItem
    private fun GarmeviaActivity.lightStatusBar() =
        window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0

    @Test
    fun tabBarShowsTheTabsAndATapSelectsOneAndTellsThePage() {
        val activity = open()
        // Tab 2 is active; tab 1 has an empty icon URL, so it keeps the placeholder drawable
        // checked below.
        activity.page("SetTabBar", """{"show":true,"activeTab":2,
            "list":[{"tabId":1,"tabName":"Home","tabIcon":""},{"tabId":2,"tabName":"Cart","tabIcon":"http://localhost/cart.png"}],
            "badges":[{"tabId":2,"background":"#FF0000","color":"#FFFFFF","value":"3"}],
            "options":{"background":"#222222","color":"#AAAAAA","selectedColor":"#FFFFFF","hasBorder":true,"borderColor":"#FF0000"}}""")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tab_bar)!!.visibility)
        assertEquals(Color.parseColor("#222222"), activity.findViewById<View>(R.id.tab_bar)!!.color())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tab_bar_border)!!.visibility)
        val home = activity.tab(0)
        val cart = activity.tab(1)
        assertEquals("Home", home.name.text.toString())
        assertNotNull(home.icon.drawable)
        // Home is not selected, so it takes color #AAAAAA; Cart, selected by activeTab 2, takes
        // selectedColor #FFFFFF, which equals Color.WHITE.
        assertEquals(Color.parseColor("#AAAAAA"), home.name.currentTextColor)
        assertTrue(cart.isSelected)
        assertEquals(Color.WHITE, cart.name.currentTextColor)
        assertEquals("3", cart.badge.text.toString())
        assertEquals(View.VISIBLE, cart.badge.visibility)
        // #FF0000 from the badge equals Color.RED.
        assertEquals(Color.RED, cart.badge.color())

        // A tap moves selection to Home and sends its tabId to the page.
        home.performClick()
        assertTrue(home.isSelected)
        assertFalse(cart.isSelected)
        assertTrue(activity.lastScript!!.contains("""type: 'GarmeViaWebAppTabBarItemClick', data: {"tabId":1}"""))
    }

    @Test
    fun aTabBarConfigChangesOnlyWhatItCarries() {
        val activity = open()
        activity.page("SetTabBar", """{"show":true,"list":[{"tabId":1,"tabName":"Home"},{"tabId":2,"tabName":"Cart"}],
            "options":{"background":"#222222","color":"#AAAAAA"}}""")
        // No list and no background: the two tabs and #222222 stay, and tab 2 becomes selected and
        // takes the new #00FF00, Color.GREEN.
        activity.page("SetTabBar", """{"activeTab":2,"options":{"selectedColor":"#00FF00"}}""")
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.tabs)!!.childCount)
        assertEquals(Color.parseColor("#222222"), activity.findViewById<View>(R.id.tab_bar)!!.color())
        assertEquals(Color.parseColor("#AAAAAA"), activity.tab(0).name.currentTextColor)
        assertEquals(Color.GREEN, activity.tab(1).name.currentTextColor)
        // hasBorder was never sent, so the default false keeps the border hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tab_bar_border)!!.visibility)
        activity.page("SetTabBar", """{"show":false}""")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tab_bar)!!.visibility)
        // show false only hides the bar; the selection survives.
        assertTrue(activity.tab(1).isSelected)
    }

    @Test
    fun navigationBarIsSetAndItsBackButtonGoesBack() {
        val activity = open()
        activity.page("SetNavigationBar", """{"title":"Shop","show":true,"background":"#000000","frontColor":"#FFFFFF"}""")
        val bar = activity.findViewById<View>(R.id.app_bar)!!
        val title = bar.findViewById<TextView>(R.id.title)!!
        assertEquals("Shop", title.text.toString())
        assertEquals(Color.WHITE, title.currentTextColor)
        assertEquals(Color.BLACK, bar.color())
        assertEquals(Color.BLACK, activity.window.statusBarColor)
        // A black bar sets no light status bar flag, so the icons stay light.
        assertFalse(activity.lightStatusBar())
        val webView = activity.findViewById<View>(R.id.webview)!!
        // An opaque bar puts the WebView's top under the bar.
        assertEquals(R.id.app_bar, (webView.layoutParams as ConstraintLayout.LayoutParams).topToBottom)

        // A light opaque bar asks for dark status bar icons.
        activity.page("SetNavigationBar", """{"background":"#FFFFFF","frontColor":"#000000"}""")
        assertTrue(activity.lightStatusBar())
        // Colours the parser doesn't take keep the ones drawn before.
        activity.page("SetNavigationBar", """{"background":"rgb(0,0,0)","frontColor":"#FFF"}""")
        assertEquals(Color.WHITE, bar.color())
        assertEquals(Color.BLACK, title.currentTextColor)

        shadowOf(activity.webView).setCanGoBack(true)
        // The bar's back button goes through the page history like device back.
        bar.findViewById<View>(R.id.back_button)!!.performClick()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
    }

    @Test
    fun aTransparentBarFadesInAsThePageScrolls() {
        val activity = open()
        activity.page("SetNavigationBar", """{"isBackgroundTransparent":true,"background":"#0000FF","frontColor":"#000000",
            "frontColorWhenTransparent":"#FFFFFF","changeBackgroundOnScroll":true}""")
        val bar = activity.findViewById<View>(R.id.app_bar)!!
        val title = bar.findViewById<TextView>(R.id.title)!!
        val webView = activity.webView!!
        // A transparent bar lets the WebView start at the root's top, behind the bar.
        assertEquals(R.id.garmevia_root, (webView.layoutParams as ConstraintLayout.LayoutParams).topToTop)
        assertEquals(0, Color.alpha(bar.color()))
        // Bar alpha follows scroll y, capped at 255: 100 gives 100, 200 gives 200, 300 gives 255;
        // the title is white at 100 and black from 200.
        for ((y, alpha, front) in listOf(Triple(100, 100, Color.WHITE), Triple(200, 200, Color.BLACK), Triple(300, 255, Color.BLACK))) {
            webView.scrollTo(0, y)
            // Fires the view tree's scroll-changed listeners by hand after scrollTo.
            ReflectionHelpers.callInstanceMethod<Unit>(webView.viewTreeObserver, "dispatchOnScrollChanged")
            assertEquals(Color.argb(alpha, 0, 0, 255), bar.color())
            // The status bar takes the bar's colour at each step.
            assertEquals(bar.color(), activity.window.statusBarColor)
            assertEquals(front, title.currentTextColor)
            // Past 128 px the contrast is taken from the white transparent front colour.
            assertEquals(y > 128, activity.lightStatusBar())
        }
    }

    @Test
    fun actionButtonsAreDrawnLightOrDark() {
        val activity = open()
        val more = activity.findViewById<Button>(R.id.more_button)!!
        val close = activity.findViewById<Button>(R.id.close_button)!!
        activity.page("SetActionButton", """{"isLight":true}""")
        assertEquals(Color.WHITE, more.currentTextColor)
        assertEquals(Color.WHITE, close.currentTextColor)
        // A body without isLight counts as false, so both buttons turn black.
        activity.page("SetActionButton", "{}")
        assertEquals(Color.BLACK, more.currentTextColor)
        assertEquals(Color.BLACK, close.currentTextColor)
    }

    @Test
    fun deviceBackGoesBackInThePageThenLeaves() {
        val activity = open()
        shadowOf(activity.webView).setCanGoBack(true)
        // With history the first back stays in the page; without it, the activity finishes.
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(activity.webView).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun moreMenuClearsTheCache() {
        val activity = open()
        val webView = shadowOf(activity.webView)
        activity.findViewById<View>(R.id.more_button)!!.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertTrue(shadowOf(menu).isShowing)
        val item = menu.menu.getItem(0)
        assertEquals("Clear cache", item.title.toString())
        // Running the only item clears the WebView's cache and history.
        menu.menu.performIdentifierAction(item.itemId, 0)
        assertTrue(webView.wasClearCacheCalled())
        assertTrue(webView.wasClearHistoryCalled())
    }

    @Test
    fun closeSavesThePageAndTheNextOpenResumesThereOnce() {
        val activity = open()
        activity.webView!!.loadUrl("http://localhost/shop/cart")
        // Close saves the current URL and finishes.
        activity.findViewById<View>(R.id.close_button)!!.performClick()
        assertTrue(activity.isFinishing)
        // The next open resumes at the saved URL, and the one after starts from app.url again.
        assertEquals("http://localhost/shop/cart", shadowOf(open().webView).lastLoadedUrl)
        assertEquals(app.url, shadowOf(open().webView).lastLoadedUrl)
    }

    @Test
    fun aLoadErrorShowsTheErrorViewAndRetryReloads() {
        val activity = open()
        val client = shadowOf(activity.webView).webViewClient
        @Suppress("DEPRECATION")
        client.onReceivedError(activity.webView, -2, "host not found", app.url)
        // A finished load after the error hides the loading view but leaves the error view up.
        client.onPageFinished(activity.webView, app.url)
        assertTrue(activity.loadState.hasError)
        assertEquals(View.VISIBLE, activity.errorView!!.visibility)
        assertEquals(View.GONE, activity.loadingView!!.visibility)

        // Retry clears the flag, swaps the error view for the loading view and reloads once.
        activity.findViewById<View>(R.id.retry_button)!!.performClick()
        assertFalse(activity.loadState.hasError)
        assertEquals(View.GONE, activity.errorView!!.visibility)
        assertEquals(View.VISIBLE, activity.loadingView!!.visibility)
        assertEquals(1, shadowOf(activity.webView).reloadInvocations)
    }

    @Test
    fun aLinkToAnotherHostOpensInACustomTab() {
        val activity = open()
        val client = shadowOf(activity.webView).webViewClient
        @Suppress("DEPRECATION")
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "http://localhost/shop/item"))
        assertNull(shadowOf(activity).nextStartedActivity)
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://example.org/terms"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/terms", intent.dataString)
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        assertEquals(app.url, shadowOf(activity.webView).lastLoadedUrl)
    }
}
