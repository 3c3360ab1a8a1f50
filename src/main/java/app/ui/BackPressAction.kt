/*
 * Click handler that makes the given activity act as if Back was pressed.
 */
package app.ui

import android.view.View
import com.garmevia.ui.GarmeviaActivity

class BackPressAction(val activity: GarmeviaActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.onBackPressed()
    }
}
