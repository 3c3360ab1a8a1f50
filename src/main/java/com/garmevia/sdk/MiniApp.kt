package com.garmevia.sdk

/**
 * A mini app that the host app gives: its id, the URL of its page and the URL of its logo.
 */
class MiniApp(val appId: String, val url: String, val logo: String)
