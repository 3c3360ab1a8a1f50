package com.garmevia.log.exceptions

/**
 * A page sent a body that could not be parsed; the cause is the parser's own error.
 */
class InvalidJsonException(cause: Throwable) : Exception(cause)
