package app.bridge.model

/**
 * Holds requestId and message as plain strings with no validation. Both fields are non-null and
 * set to "" when absent from the source JSON.
 */
class ConfirmBoxParams(val requestId: String, val message: String)
