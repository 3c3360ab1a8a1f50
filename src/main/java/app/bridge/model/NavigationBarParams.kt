/*
 * Holds the navigation bar settings built by parseNavigationBar. A null property means its JSON
 * key was absent or mistyped.
 */
package app.bridge.model

class NavigationBarParams(
        val title: String?,
        val backButton: Boolean?,
        val background: String?,
        val frontColor: String?,
        val show: Boolean?,
        val isBackgroundTransparent: Boolean?,
        val frontColorWhenTransparent: String?,
        val changeBackgroundOnScroll: Boolean?
)
