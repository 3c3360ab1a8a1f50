/*
 * Receives calls from JavaScript running in a WebView and turns each JSON string body into a typed
 * value for WebEventHandler. Every method follows the same path: parse inside runCatching, log any
 * failure wrapped in InvalidJsonException through Garmevia.logger, and on success post the
 * listener call to the activity's UI thread. A failed parse ends the call on the Java side with
 * only a log entry, so the listener is never invoked for that message.
 */
package app.bridge

import android.app.Activity
import android.webkit.JavascriptInterface
import app.bridge.model.OpenMiniAppParams
import app.bridge.model.ToggleState
import app.bridge.model.parseAuthEvent
import app.bridge.model.parseCustomEvent
import app.bridge.model.parseNavigationBar
import app.bridge.model.parseTabBar
import com.garmevia.log.exceptions.InvalidJsonException
import com.garmevia.sdk.Garmevia
import org.json.JSONObject

/**
 * The activity is used only to reach the UI thread, and the listener is the sole consumer of
 * parsed events, with one handler method per bridge method.
 */
internal class WebAppBridge(private val activity: Activity, private val jsListener: WebEventHandler) {

    @JavascriptInterface
    fun GarmeViaWebAppSaveToken(body: String) {
        // Both a malformed body and a missing "token" key throw here. For example, a body of {}
        // fails in getString, is logged, and onSaveToken is not called.
        kotlin.runCatching {
            JSONObject(body).getString("token")
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { token ->
            activity.runOnUiThread {
                jsListener.onSaveToken(token)
            }
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppClearToken(body: String) {
        kotlin.runCatching {
            JSONObject(body).getString("request_id")
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { requestId ->
            activity.runOnUiThread {
                jsListener.onClearToken(requestId)
            }
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppGetInitData(body: String) {
        kotlin.runCatching {
            JSONObject(body).getString("request_id")
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { requestId ->
            activity.runOnUiThread {
                jsListener.onGetInitData(requestId)
            }
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppShowConfirmBox(body: String) {

        kotlin.runCatching {
            // Any exception thrown while parsing the confirm box event takes the same logging path
            // as invalid JSON.
            JSONObject(body).parseAuthEvent()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }
            .onSuccess { params ->
                activity.runOnUiThread {
                    jsListener.handleConfirmBoxEvent(params)
                }
            }
    }

    @JavascriptInterface
    fun GarmeViaWebAppOpenMiniApp(body: String) {
        kotlin.runCatching {
            val json = JSONObject(body)
            // The inner runCatching turns a missing "app_id" into an empty string, so only an
            // unparseable body reaches onFailure. A body of {} still dispatches OpenMiniAppParams
            // with appId "".
            val appId = kotlin.runCatching { json.getString("app_id") }.getOrDefault("")
            OpenMiniAppParams(appId)
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }
            .onSuccess { params ->
                activity.runOnUiThread {
                    jsListener.handleOpenMiniAppEvent(params)
                }
            }
    }

    @JavascriptInterface
    fun GarmeViaWebAppSetTabBar(body: String) {
        kotlin.runCatching {
            JSONObject(body).parseTabBar()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { params ->
            activity.runOnUiThread {
                jsListener.handleTabBarEvent(params)
            }
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppSetNavigationBar(body: String) {
        kotlin.runCatching {
            JSONObject(body).parseNavigationBar()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { params ->
            activity.runOnUiThread {
                jsListener.handleNavigationEvent(params)
            }
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppSetActionButton(body: String) {
        kotlin.runCatching {
            val json = JSONObject(body)
            // A missing or non-boolean "isLight" falls back to false instead of rejecting the
            // event.
            val isLight = kotlin.runCatching {
                json.getBoolean("isLight")
            }.getOrDefault(false)
            ToggleState(isLight)
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { params ->
            activity.runOnUiThread {
                jsListener.handleToggleEvent(params)
            }
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppCustomEvent(body: String) {
        kotlin.runCatching {
            JSONObject(body).parseCustomEvent()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { params ->
            activity.runOnUiThread {
                jsListener.handleCustomEvent(params)
            }
        }
    }
}
