package com.garmevia.ui

import com.garmevia.sdk.Garmevia

object StorageProvider: ()-> Storage? {
    /**
     * Yields null when Garmevia has no storage available.
     */
    override fun invoke() = Garmevia.getStorage()
}
