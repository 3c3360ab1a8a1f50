/*
 * Click handler, callable as a lambda, that cancels the given dialog.
 */
package com.garmevia.ui

import android.view.View
import app.ui.AuthDialog

class CancelDialogAction(private val dialog: AuthDialog) : (View) -> Unit {

    override fun invoke(view: View) {
        dialog.cancel()
    }
}
