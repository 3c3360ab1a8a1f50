package app.bridge.model

/**
 * Navigation bar settings sent by the web app through SetNavigationBar.
 */
data class NavigationBar(
    val title: String? = null,
    val backButton: Boolean? = null,
    val background: String? = null,
    val frontColor: String? = null,
    val show: Boolean? = null,
    val isBackgroundTransparent: Boolean? = null,
    val frontColorWhenTransparent: String? = null,
    val changeBackgroundOnScroll: Boolean? = null,
)
