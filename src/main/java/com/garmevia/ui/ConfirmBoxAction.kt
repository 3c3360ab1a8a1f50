/*
 * Confirm-box click handler: it dismisses the dialog, then dispatches a
 * GarmeViaWebAppShowConfirmBox event into the activity's page, carrying the request id.
 */
package com.garmevia.ui

import android.view.View
import app.bridge.model.ConfirmBoxParams
import app.ui.AuthDialog
import org.json.JSONObject

class ConfirmBoxAction(
    private val dialog : AuthDialog,
    private val activity : GarmeviaActivity,
    private val params : ConfirmBoxParams
) : (View) -> Unit {

    override fun invoke(view: View) {
        dialog.dismiss()
        // Throws if the activity has no bridge, so no script is evaluated.
        GarmeviaActivity.bridgeHolder(activity) ?: throw NullPointerException()
        // quote makes the id a quoted, escaped JSON string, so quotes inside it cannot end the
        // script's literal.
        val request_id = JSONObject.quote(params.requestId)

        GarmeviaActivity.evaluateScript(activity,
        """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', { 
                    bubbles: false, 
                    cancelable: false, 
                    detail: { 
                        type: 'GarmeViaWebAppShowConfirmBox', 
                        data: { 
                            request_id: $request_id 
                        }
                    }
                }))
                """)
    }
}
