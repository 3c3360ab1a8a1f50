/*
 * Carries the mini app id read by WebAppBridge, which is empty when absent.
 */
package app.bridge.model

class OpenMiniAppParams(
    val appId: String
)
