/*
 * Forwards each click to callback, casting the clicked view to BottomTabItem.
 */
package app.ui.listener

import android.view.View
import com.garmevia.ui.view.BottomTabItem

class BottomTabClickListener(val callback: (BottomTabItem) -> Unit) : View.OnClickListener {
    override fun onClick(view: View?) {
        callback(view as BottomTabItem)
    }
}
