package com.garmevia.js.params

/**
 * An event between the page and the host app. The host answers with the same requestId and type,
 * and either a payload or an errorType.
 */
class CustomEvent(
    val requestId: String?,
    val type: String,
    val errorType: String?,
    val payload: Map<String, Any?>
)
