package com.garmevia.sdk

import android.content.Context
import android.content.Intent
import app.storage.SharedPrefsAppStore
import app.storage.StorageBridge
import com.garmevia.js.params.CustomEvent
import com.garmevia.log.Logger
import com.garmevia.ui.GarmeviaActivity

/**
 * The host app's way in: init with a Context and the mini apps, then open one by its id.
 */
object Garmevia {
    const val EXTRA_APP_ID = "garmevia_app_id"

    /**
     * The tests find logged errors by this tag.
     */
    val logger = Logger("Garmevia")

    private var storage: StorageBridge? = null
    private var miniApps: Map<String, MiniApp> = emptyMap()

    /**
     * Gets each CustomEvent that a page sends and a callback for the host's answer.
     */
    var customEventListener: ((CustomEvent, (CustomEvent) -> Unit) -> Unit)? = null

    fun init(context: Context, apps: List<MiniApp>) {
        // The application context is kept so that storage does not hold on to the Activity that
        // called init.
        storage = SharedPrefsAppStore(context.applicationContext)
        // If two mini apps share an appId, the later one in the list replaces the earlier one.
        miniApps = apps.associateBy { it.appId }
    }

    /**
     * Null until init has given a Context.
     */
    fun getStorage(): StorageBridge? = storage

    /**
     * A null id matches no key and gives null.
     */
    fun getMiniApp(appId: String?): MiniApp? = miniApps[appId]

    /**
     * Starts GarmeviaActivity for the mini app; an unknown or empty id opens nothing and is logged.
     */
    fun open(context: Context, appId: String) {
        // Before init the map is empty, so every open is logged and starts nothing.
        if (appId !in miniApps) {
            logger.error(IllegalArgumentException("No mini app with id '$appId'"))
            return
        }
        context.startActivity(Intent(context, GarmeviaActivity::class.java).putExtra(EXTRA_APP_ID, appId))
    }
}
