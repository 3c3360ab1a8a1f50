package app.bridge.model

/**
 * Both fields are non-null and set to "" when absent from the source JSON.
 */
class ConfirmBoxParams(
        val requestId: String,
        val message: String,
)
