/*
 * Click handler that saves the web view's current URL as the current mini app's last state, then
 * finishes the activity. With no id or no URL, it only finishes.
 */
package app.ui

import android.view.View
import com.garmevia.ui.GarmeviaActivity

class SaveAndCloseAction(val activity: GarmeviaActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        val appId = GarmeviaActivity.currentMiniApp(activity)?.appId
        val url = activity.webView?.url
        if (appId != null && url != null) {
            activity.storage().saveValue(appId, url)
        }
        activity.finish()
    }
}
