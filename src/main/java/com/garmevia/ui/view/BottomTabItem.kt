package com.garmevia.ui.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.bridge.model.TabBarConfig
import com.garmevia.garmevia.R
import com.squareup.picasso.Picasso

/**
 * One tab of the bottom tab bar: its icon, its name and its badge.
 */
class BottomTabItem(context: Context, val tab: TabBarConfig.Tab) : LinearLayout(context) {
    val icon = ImageView(context)
    val name = TextView(context)
    val badge = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // 24 dp in pixels. At density 2.0 this is 48 px.
        val iconSize = (24 * resources.displayMetrics.density).toInt()
        addView(icon, LayoutParams(iconSize, iconSize))
        addView(name, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(badge, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        name.text = tab.tabName
        // The badge stays hidden until setBadge gets a non-empty value.
        badge.visibility = GONE
        // An empty icon URL loads nothing, so the placeholder stays.
        Picasso.get().load(tab.tabIcon.ifEmpty { null }).placeholder(R.drawable.garmevia_tab_icon).into(icon)
    }

    /**
     * Colours left "" by the page keep the ones drawn before.
     */
    fun setBadge(badge: TabBarConfig.Badge) {
        // The text is set even when the badge is hidden, so an empty value clears the old text.
        this.badge.text = badge.value
        this.badge.visibility = if (badge.value.isNullOrEmpty()) GONE else VISIBLE
        if (badge.background.isNotEmpty()) this.badge.setBackgroundColor(Color.parseColor(badge.background))
        if (badge.color.isNotEmpty()) this.badge.setTextColor(Color.parseColor(badge.color))
    }

    fun setColors(color: Int, selectedColor: Int) {
        // The colour follows isSelected, so callers set isSelected first.
        name.setTextColor(if (isSelected) selectedColor else color)
    }
}
