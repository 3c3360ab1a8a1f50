/*
 * Passes each clicked view, asserted non-null, to the wrapped callback.
 */
package app.ui.listener

import android.view.View

class FunctionClickListener(val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View?) {
        callback(view!!)
    }
}
