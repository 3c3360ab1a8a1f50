/*
 * Click handler that shows the activity's popup menu, and does nothing if none is set.
 */
package app.ui

import android.view.View
import com.garmevia.ui.GarmeviaActivity

class PopupMenuAction(val activity: GarmeviaActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.popupMenu?.show()
    }
}
