package app.bridge.model

/**
 * A null list or options means that JSON section was missing or malformed. The enabled field is
 * read from "show" and selectedTabId from "activeTab".
 */
class TabBarConfig(
        val enabled: Boolean?,
        val selectedTabId: Int?,
        val tabs: Array<Tab>?,
        val badges: Array<Badge>?,
        val options: Options?,
) {
    /**
     * The fields are non-null because missing JSON values default to 0 or "".
     */
    class Tab(
            val tabId: Int,
            val tabName: String,
            val tabIcon: String,
    )

    class Badge(
            val tabId: Int,
            val background: String,
            val color: String,
            val value: String?,
    )

    /**
     * Every field is nullable and independent. One bad key nulls only that field.
     */
    class Options(
            val background: String?,
            val color: String?,
            val selectedColor: String?,
            val hasBorder: Boolean?,
            val borderColor: String?,
    )
}
