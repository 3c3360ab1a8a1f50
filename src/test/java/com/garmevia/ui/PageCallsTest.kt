/*
 * Drives each bridge call with a JSON body as the page would and checks the effect on the token
 * store, dialogs, started activities and the host's listener, plus the answer script the page gets
 * back. The last test feeds broken or incomplete bodies and unknown app ids and checks that
 * nothing happens beyond seven logged errors.
 */
package com.garmevia.ui

import android.widget.TextView
import app.ui.AuthDialog
import com.garmevia.garmevia.R
import com.garmevia.js.params.CustomEvent
import com.garmevia.log.exceptions.InvalidJsonException
import com.garmevia.sdk.Garmevia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class PageCallsTest : HostAppTest() {
    /**
     * Garmevia's store, seeded and read by app id, so "shop" and "news" keep separate tokens.
     */
    private val storage get() = Garmevia.getStorage()!!

    @Test
    fun saveTokenStoresItForTheAppAndTheHostClearsIt() {
        open().page("SaveToken", """{"token":"t1"}""")
        assertEquals("t1", storage.getValue("shop"))
        assertNull(storage.getValue("news"))
        // clearAll is the host-side call; it removes the page's token too.
        storage.clearAll()
        assertNull(storage.getValue("shop"))
    }

    @Test
    fun clearTokenRemovesItAndAnswersTheRequest() {
        storage.putValue("shop", "t1")
        val activity = open()
        activity.page("ClearToken", """{"request_id":"9"}""")
        assertNull(storage.getValue("shop"))
        assertTrue(activity.lastScript!!.contains("""type: 'GarmeViaWebAppClearToken', data: {"request_id":"9"}"""))
    }

    @Test
    fun getInitDataAnswersWithTheAppAndItsToken() {
        storage.putValue("shop", "t1")
        val activity = open()
        activity.page("GetInitData", """{"request_id":"4"}""")
        assertTrue(activity.lastScript!!.contains(
            """type: 'GarmeViaWebAppGetInitData', data: {"request_id":"4","app_id":"shop","token":"t1"}"""))
    }

    @Test
    fun confirmBoxOkAnswersThePageAndDismissCancels() {
        val activity = open()
        activity.page("ShowConfirmBox", """{"request_id":"req-5","message":"Pay?"}""")
        val dialog = ShadowDialog.getLatestDialog() as AuthDialog
        assertEquals(app.logo, dialog.logoUrl)
        assertEquals("Pay?", dialog.findViewById<TextView>(R.id.message)!!.text.toString())
        dialog.okView!!.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(activity.lastScript!!.contains("type: 'GarmeViaWebAppShowConfirmBox'"))
        // ConfirmBoxAction writes its own script, so the id shows as request_id: "req-5".
        assertTrue(activity.lastScript!!.contains("request_id: \"req-5\""))

        // Without request_id and message both are "", and the dismiss view cancels without answering.
        activity.page("ShowConfirmBox", "{}")
        val second = ShadowDialog.getLatestDialog() as AuthDialog
        assertEquals("", second.findViewById<TextView>(R.id.message)!!.text.toString())
        var cancelled = false
        second.setOnCancelListener { cancelled = true }
        second.dismissView!!.performClick()
        // Dialog cancel listeners arrive through a message on the main looper, so it is idled
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(cancelled)
        assertFalse(second.isShowing)
        // The last script is still the first OK answer, so the dismiss sent nothing.
        assertTrue(activity.lastScript!!.contains("request_id: \"req-5\""))
    }

    @Test
    fun openMiniAppStartsItLikeTheHost() {
        val activity = open()
        activity.page("OpenMiniApp", """{"app_id":"news"}""")
        assertEquals("news", shadowOf(activity).nextStartedActivity.getStringExtra(Garmevia.EXTRA_APP_ID))
    }

    @Test
    fun customEventReachesTheHostAndItsAnswerThePage() {
        var received: CustomEvent? = null
        // Answers at once; runOnUiThread runs it right away because the test is on the main
        // thread.
        Garmevia.customEventListener = { event, answer ->
            received = event
            answer(CustomEvent(event.requestId, event.type, null, mapOf("paid" to true)))
        }
        val activity = open()
        activity.page("CustomEvent", """{"request_id":"3","type":"pay","payload":{"sum":10}}""")
        // The JSON number 10 arrives as an Int in the payload map.
        assertEquals(mapOf("sum" to 10), received!!.payload)
        assertTrue(activity.lastScript!!.contains(
            """type: 'GarmeViaWebAppCustomEvent', data: {"request_id":"3","type":"pay","payload":{"paid":true}}"""))
    }

    @Test
    fun badBodiesAndUnknownAppsAreLoggedAndDoNothing() {
        var received: CustomEvent? = null
        Garmevia.customEventListener = { event, _ -> received = event }
        storage.putValue("shop", "t1")
        val activity = open()
        // Clears what opening logged so only the seven calls below count.
        ShadowLog.clear()
        activity.page("SaveToken", "{}")
        activity.page("ClearToken", "not json")
        activity.page("GetInitData", "{}")
        activity.page("ShowConfirmBox", "not json")
        activity.page("CustomEvent", """{"request_id":"3"}""")
        activity.page("OpenMiniApp", "{}")
        activity.page("OpenMiniApp", """{"app_id":"nope"}""")
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(received)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("t1", storage.getValue("shop"))
        // No answer reached the page from any of the seven calls.
        assertNull(activity.lastScript)
        val errors = ShadowLog.getLogsForTag("Garmevia").map { it.throwable }
        assertEquals(7, errors.size)
        // The first five bodies are broken or miss a field the call needs; the two OpenMiniApp
        // calls end as IllegalArgumentException.
        assertTrue(errors.take(5).all { it is InvalidJsonException })
        assertTrue(errors.drop(5).all { it is IllegalArgumentException })
    }
}
