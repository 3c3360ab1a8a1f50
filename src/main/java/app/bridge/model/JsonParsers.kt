/*
 * Converts org.json objects into navigation bar, custom event, tab bar and confirm box models, and
 * sets status bar flags on an Activity. Each field is read in its own runCatching, so a missing or
 * mistyped key yields null or a default for that field alone instead of failing the whole parse.
 * The parsers share no state and can be called in any order.
 */
package app.bridge.model

import android.app.Activity
import android.os.Build
import android.view.View
import com.garmevia.js.params.CustomEvent
import org.json.JSONObject

internal fun JSONObject.parseNavigationBar(): NavigationBarParams {
    val title = kotlin.runCatching { getString("title") }.getOrNull()
    val backButton = kotlin.runCatching { getBoolean("backButton") }.getOrNull()
    val background = kotlin.runCatching { getString("background") }.getOrNull()
    val frontColor = kotlin.runCatching { getString("frontColor") }.getOrNull()
    val isBackgroundTransparent = kotlin.runCatching { getBoolean("isBackgroundTransparent") }.getOrNull()
    val frontColorWhenTransparent = kotlin.runCatching { getString("frontColorWhenTransparent") }.getOrNull()
    val changeBackgroundOnScroll = kotlin.runCatching { getBoolean("changeBackgroundOnScroll") }.getOrNull()
    val show = kotlin.runCatching { getBoolean("show") }.getOrNull()
    // Arguments are positional and show is passed fifth, out of the order it was read, so any
    // reorder must still match the constructor.
    return NavigationBarParams(
        title,
        backButton,
        background,
        frontColor,
        show,
        isBackgroundTransparent,
        frontColorWhenTransparent,
        changeBackgroundOnScroll
    )
}

/**
 * This is the only parser here that can fail: getOrThrow rethrows the exception when "type" is
 * missing. request_id and error_type may be null.
 */
internal fun JSONObject.parseCustomEvent(): CustomEvent {
    val requestId = runCatching { getString("request_id") }.getOrNull()
    val type = runCatching { getString("type") }.getOrThrow()
    // This makes a shallow copy. Nested objects stay org.json values, and a missing or non-object
    // payload gives an empty map.
    val payload = runCatching {
        val payloadJsonObject = getJSONObject("payload")
        val payloadHashMap = hashMapOf<String, Any?>()
        payloadJsonObject.keys().forEach {
            payloadHashMap[it] = payloadJsonObject[it]
        }
        payloadHashMap
    }.getOrDefault(emptyMap())
    val errorType = runCatching { getString("error_type") }.getOrNull()
    return CustomEvent(
        requestId,
        type,
        errorType,
        payload
    )
}

/**
 * The five sections are parsed independently, so one malformed section becomes null without
 * affecting the others.
 */
internal fun JSONObject.parseTabBar(): TabBarConfig {
    return TabBarConfig(
        runCatching { getBoolean("show") }.getOrNull(),
        kotlin.runCatching { getInt("activeTab") }.getOrNull(),
        kotlin.runCatching {
            // If any element is not a JSON object, the cast fails and the whole list is null; that
            // element is not just skipped. For example, [{"tabId":1},"x"] yields null. Inside a
            // valid tab, missing fields become 0 or "".
            val tabsJsonArray = getJSONArray("list")
            val tabArray = arrayListOf<TabBarConfig.Tab>()
            for (i in 0 until tabsJsonArray.length()) {
                tabArray.add(
                    (tabsJsonArray.get(i) as JSONObject).let {
                        TabBarConfig.Tab(
                            runCatching { it.getInt("tabId") }.getOrDefault(0),
                            runCatching { it.getString("tabName") }.getOrDefault(""),
                            runCatching { it.getString("tabIcon") }.getOrDefault(""),
                        )
                    }
                )
            }
            tabArray.toTypedArray()
        }.getOrNull(),
        kotlin.runCatching {
            // This follows the same rules as the tab list, except that value stays null when it is
            // absent.
            val badgesJsonArray = getJSONArray("badges")
            val badgesArray = arrayListOf<TabBarConfig.Badge>()
            for (i in 0 until badgesJsonArray.length()) {
                badgesArray.add(
                    (badgesJsonArray.get(i) as JSONObject).let {
                        TabBarConfig.Badge(
                            runCatching { it.getInt("tabId") }.getOrDefault(0),
                            runCatching { it.getString("background") }.getOrDefault(""),
                            runCatching { it.getString("color") }.getOrDefault(""),
                            runCatching { it.getString("value") }.getOrNull(),
                        )
                    }
                )
            }
            badgesArray.toTypedArray()
        }.getOrNull(),
        kotlin.runCatching {
            getJSONObject("options").let {
                TabBarConfig.Options(
                    runCatching { it.getString("background") }.getOrNull(),
                    runCatching { it.getString("color") }.getOrNull(),
                    runCatching { it.getString("selectedColor") }.getOrNull(),
                    runCatching { it.getBoolean("hasBorder") }.getOrNull(),
                    runCatching { it.getString("borderColor") }.getOrNull(),
                )
            }
        }.getOrNull()
    )
}

/**
 * A missing request_id or message becomes an empty string, never null.
 */
internal fun JSONObject.parseAuthEvent(): ConfirmBoxParams {
    return ConfirmBoxParams(
        runCatching { getString("request_id") }.getOrDefault(""),
        runCatching { getString("message") }.getOrDefault(""),
    )
}

/**
 * From API 23 the light flag darkens the status bar icons, and older versions get only the
 * fullscreen layout flag. The assignment replaces any visibility flags that were set earlier.
 */
internal fun Activity.setLightStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    } else {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
}
