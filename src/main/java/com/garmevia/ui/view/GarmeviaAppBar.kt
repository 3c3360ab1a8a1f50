/*
 * Toolbar view that sits in a ConstraintLayout above a view with id webview and applies
 * NavigationBarParams to its visibility, title, colours and the activity's status bar. set picks
 * one of two modes. In opaque mode the colour is fixed and the web view is placed below the bar.
 * In transparent mode the web view runs to the parent's top and, with scroll tinting on, the
 * background fades in as the content view scrolls. Scrolling changes nothing until setContentView
 * is called, since scrollOffset is updated only from that listener.
 */
package com.garmevia.ui.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.ColorUtils
import app.bridge.model.NavigationBarParams
import app.bridge.model.setLightStatusBar
import app.ui.listener.FunctionClickAdapter
import com.garmevia.garmevia.R

class GarmeviaAppBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var toolbar: View? = null
    private var backButton: ImageButton? = null
    private var title: TextView? = null
    private var contentView: View? = null

    /**
     * Last scrollY of the content view; stays 0 until setContentView is called and a scroll
     * happens.
     */
    private var scrollOffset: Int = 0

    /**
     * Only the transparent branch of set can turn this on; the opaque branch always turns it off.
     */
    private var scrollTinted: Boolean = false

    private var transparentToolbarColor: Int = Color.BLACK
    private var backgroundColor: Int = Color.BLACK
    private var toolbarColor: Int = Color.WHITE
    /**
     * Mirrors the last non-null show value; in opaque mode, true means set tints the status bar
     * and moves the web view below the bar.
     */
    private var statusBarOverlay : Boolean = false

    init {
        initViews()
    }

    /**
     * Tints both the title text and the back icon with one colour.
     */
    private fun setToolbarColor(color : Int) {
        this.title?.setTextColor(color)
        this.backButton?.setColorFilter(color)
    }

    fun setNavigationOnClickListener(listener : (View) -> Unit) {
        this.backButton?.setOnClickListener(FunctionClickAdapter(listener))
    }

    fun setContentView(contentView : View) {
        this.contentView = contentView

        // Fires for scrolls anywhere in the view tree, but reads the scrollY of the stored
        // contentView.
        contentView.viewTreeObserver.addOnScrollChangedListener {
            scrollOffset = this.contentView!!.scrollY
            if (scrollTinted) {
                updateScrollColors()
            }
        }
    }

    /**
     * A colour that Color.parseColor doesn't take keeps the one set before.
     */
    fun set(navigationBar : NavigationBarParams) {
        // Every field is optional; a null leaves the matching setting as it was.
        val show = navigationBar.show

        if (show != null) {
            this.toolbar?.visibility = if (show) View.VISIBLE else View.GONE

            // Stored even when hiding, so a later opaque call can tell whether to colour the
            // status bar.
            this.statusBarOverlay = show
            if (!show) {
                this.resetStatusBar()
            }
        }

        val backButtonShow = navigationBar.backButton
        if (backButtonShow != null) {
            this.backButton?.visibility = if(backButtonShow) View.VISIBLE else View.GONE
        }

        val title = navigationBar.title
        if (title != null) {
            this.title?.text = title
        }

        val background = navigationBar.background
        if (background != null) {
            this.backgroundColor = kotlin.runCatching { Color.parseColor(background) }.getOrDefault(this.backgroundColor)
        }

        val frontColor = navigationBar.frontColor
        if (frontColor != null) {
            this.toolbarColor = kotlin.runCatching { Color.parseColor(frontColor) }.getOrDefault(this.toolbarColor)
        }

        val isBackgroundTransparent = navigationBar.isBackgroundTransparent

        // In transparent mode resetStatusBar pulls the web view up to the parent's top, and the
        // colours then follow the scroll position.
        if (isBackgroundTransparent != null && isBackgroundTransparent) {
            this.setBackgroundColor(Color.TRANSPARENT)

            this.resetStatusBar()

            val frontColorWhenTransparent = navigationBar.frontColorWhenTransparent
            if (frontColorWhenTransparent != null) {
                // Applied at once, since at scroll offset 0 the bar is fully transparent.
                val transparentToolbarColor = kotlin.runCatching { Color.parseColor(frontColorWhenTransparent) }
                    .getOrDefault(this.transparentToolbarColor)
                this.setToolbarColor(transparentToolbarColor)
                this.transparentToolbarColor = transparentToolbarColor
            }

            val changeBackgroundOnScroll = navigationBar.changeBackgroundOnScroll
            if (changeBackgroundOnScroll != null) {
                this.scrollTinted = changeBackgroundOnScroll
            }

            // Runs once now, so the colours match the current offset without waiting for a scroll
            // event.
            this.updateScrollColors()
        } else {
            // Opaque mode disables tinting, so later scrolls leave the colours alone.
            this.scrollTinted = false

            this.setBackgroundColor(backgroundColor)

            if (this.statusBarOverlay) {
                (this.context as? Activity)?.window?.statusBarColor = backgroundColor

                (this.parent as? ConstraintLayout)?.apply {
                    val set = ConstraintSet()
                    set.clone(this)
                    // Places the web view's top at the bar's bottom, so the page starts below the
                    // bar.
                    set.connect(R.id.webview, ConstraintSet.TOP, R.id.app_bar, ConstraintSet.BOTTOM)
                    set.applyTo(this)
                }
            } else {
                resetStatusBar()
            }

            // Status bar icon contrast is judged from the opaque background colour.
            this.applyStatusBarContrast(backgroundColor)

            this.setToolbarColor(toolbarColor)
        }
    }

    private fun initViews() {
        inflate(this.context, R.layout.garmevia_appbar, this)

        this.toolbar = findViewById(R.id.toolbar)
        this.backButton = findViewById(R.id.back_button)
        this.title = findViewById(R.id.title)
    }

    private fun resetStatusBar() {
        ((this.context as? Activity)?.let { activity ->
            activity.setLightStatusBar()
            // A transparent status bar lets the content beneath it show through.
            activity.window.statusBarColor = Color.TRANSPARENT
        })

        (this.parent as? ConstraintLayout)?.apply {
            val set = ConstraintSet()
            set.clone(this)
            // Pins the web view to the parent's top, so the content runs under a hidden or
            // transparent bar.
            set.connect(R.id.webview, ConstraintSet.TOP, this.id, ConstraintSet.TOP)
            set.applyTo(this)
        }
    }

    private fun applyStatusBarContrast(color : Int) {
        // Weighted brightness in 0..1; for example, pure blue 0x0000FF gives 0.114, which is below
        // 0.5, so it counts as dark.
        val luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255

        if (luminance < 0.5) {
            (this.context as? Activity)?.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Keeps the fullscreen layout flag and clears the light-status-bar flag, so
                    // the icons are drawn light on a dark colour.
                    window.decorView.systemUiVisibility = (window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                } else {
                    // Before API 23 there is no light-status-bar flag, so only the fullscreen
                    // layout flag is set, replacing any other flags.
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }
            }
        } else {
            (this.context as? Activity)?.setLightStatusBar()
        }
    }

    private fun updateScrollColors() {
        // Starts from backgroundColor with its alpha forced to 255.
        var newColor = ColorUtils.setAlphaComponent(backgroundColor, 255)

        if (scrollOffset < 256) {
            // Below 256, the mask turns the alpha into scrollOffset itself: an offset of 64 gives
            // the mask 0x40FFFFFF, so the alpha is 0x40. The bar therefore fades in over the first
            // 255 pixels of scroll.
            newColor = newColor and ((scrollOffset shl 24) or 0x00FFFFFF)
        }

        // Past 128 the bar is more than half opaque, so the opaque-mode front colour is switched
        // in.
        if (scrollOffset > 128) {
            this.setToolbarColor(toolbarColor)
            this.applyStatusBarContrast(transparentToolbarColor)
        } else {
            this.setToolbarColor(transparentToolbarColor)
            this.applyStatusBarContrast(toolbarColor)
        }

        // The status bar gets the same faded colour, so the two read as one surface.
        this.setBackgroundColor(newColor)
        ((this.context as? Activity)?.window)?.statusBarColor = newColor
    }
}
