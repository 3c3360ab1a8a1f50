/*
 * Wraps a Kotlin function so it can serve as a View.OnClickListener.
 */
package app.ui

import android.view.View

class ClickListenerAdapter(val handler: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        handler(view)
    }
}
