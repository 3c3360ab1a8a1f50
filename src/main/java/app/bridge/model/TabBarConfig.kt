package app.bridge.model

/**
 * A null list or options means that JSON section was missing or malformed. The enabled field is
 * read from "show" and selectedTabId from "activeTab".
 * Every field is optional and defaults to null, so a config can carry only the parts being
 * changed.
 */
class TabBarConfig(
    val enabled: Boolean? = null,
    val selectedTabId: Int? = null,
    val tabs: Array<Tab>? = null,
    val badges: Array<Badge>? = null,
    val options: Options? = null
) {
    /**
     * The fields are non-null because missing JSON values default to 0 or "".
     */
    data class Tab(
        val tabId: Int,
        val tabName: String,
        val tabIcon: String
    )

    data class Badge(
        val tabId: Int,
        val background: String,
        val color: String,
        val value: String?
    )

    /**
     * Every field is nullable and independent. One bad key nulls only that field.
     */
    data class Options(
        val background: String? = null,
        val color: String? = null,
        val selectedColor: String? = null,
        val hasBorder: Boolean? = null,
        val borderColor: String? = null
    )
}
