/*
 * Sends a Throwable to Android's error log under one tag, stack trace included.
 */
package com.garmevia.log

import android.util.Log

class Logger(private val tag: String) {
    fun error(error: Throwable) {
        Log.e(tag, error.message, error)
    }
}
