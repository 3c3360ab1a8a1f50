/*
 * Stores per-app strings in a private SharedPreferences file, keyed by appId plus a suffix, so
 * each app holds one token and one last-state URL side by side. All writes share the single editor
 * made at construction.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsAppStore(context: Context) : StorageBridge {

    val prefs: SharedPreferences =
        context.getSharedPreferences("Garmevia_SP", Context.MODE_PRIVATE)
    val editor: SharedPreferences.Editor = prefs.edit()

    override fun putValue(appId: String, token: String) {
        editor.putString("${appId}_self_token", token).commit()
    }

    override fun getValue(appId: String): String? {
        return prefs.getString("${appId}_self_token", null)
    }

    override fun removeValue(appId: String) {
        editor.remove("${appId}_self_token").commit()
    }

    override fun saveValue(appId: String, url: String) {
        editor.putString("${appId}_last_state", url).commit()
    }

    // The saved state is consumed: it is removed once read
    override fun readValue(appId: String): String? {
        return prefs.getString("${appId}_last_state", null).also {
            editor.remove("${appId}_last_state").commit()
        }
    }

    override fun clearAll() {
        // Unlike the other writes, apply returns before the disk write finishes, and clear wipes
        // every app's entries, not just one.
        editor.clear().apply()
    }
}
