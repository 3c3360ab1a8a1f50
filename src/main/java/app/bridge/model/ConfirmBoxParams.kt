package app.bridge.model

/**
 * Holds requestId and message as plain strings with no validation.
 */
class ConfirmBoxParams(val requestId: String, val message: String)
