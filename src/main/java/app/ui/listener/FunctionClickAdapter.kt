/*
 * Forwards each click to callback with the view, asserted non-null.
 */
package app.ui.listener

import android.view.View

class FunctionClickAdapter(val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View?) {
        callback(view!!)
    }
}
