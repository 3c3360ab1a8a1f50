/*
 * Binds to the Chrome Custom Tabs service as soon as it is constructed. When the connection
 * arrives, the callback stores the client, warms it up and opens a session, so client and session
 * stay null until then. Because unbindService nulls the stored connection, a second call does
 * nothing.
 */
package app.ui

import android.content.ComponentName
import android.content.Context
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

class CustomTabsHelper(val context: Context) {
    var client: CustomTabsClient? = null
    var session: CustomTabsSession? = null
    val chromePackage = "com.android.chrome"
    private var connection: CustomTabsServiceConnection? = null

    init {
        bindService()
    }

    fun bindService() {
        val connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, customTabsClient: CustomTabsClient) {
                client = customTabsClient
                // Passing 0L as the flags asks for a plain warmup of the browser process.
                client?.warmup(0L)
                session = client?.newSession(null)
            }
            override fun onServiceDisconnected(name: ComponentName) {
                client = null
            }
        }
        this.connection = connection
        CustomTabsClient.bindCustomTabsService(context, chromePackage, connection)
    }

    /**
     * Releases the connection, bound or not, as bindService asks; the owner calls it when destroyed.
     */
    fun unbindService() {
        connection?.let { context.unbindService(it) }
        connection = null
    }
}
