package com.garmevia.ui

import app.storage.StorageBridge
import com.garmevia.sdk.Garmevia

object StorageProvider: ()-> StorageBridge? {
    /**
     * Yields null when Garmevia has no storage available.
     */
    override fun invoke() = Garmevia.getStorage()
}
