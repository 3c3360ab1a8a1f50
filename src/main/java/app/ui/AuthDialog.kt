/*
 * Shows a full-screen bottom-sheet confirmation dialog with a logo loaded from a URL and the
 * message from the given ConfirmBoxParams. The caller must set dismissListener and okListener
 * before the dialog is created, because onCreate reads them only once while wiring the two
 * clickable views. A listener left null leaves its view with no click handler.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.bridge.model.ConfirmBoxParams
import com.garmevia.garmevia.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso

class AuthDialog(
    val logoUrl: String,
    val authEvent: ConfirmBoxParams,
    context: Context
) : BottomSheetDialog(context) {

    var dismissView: View? = null
    var okView: View? = null
    var dismissListener: ((View) -> Unit)? = null
    var okListener: ((View) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val contentView = LayoutInflater.from(context).inflate(
            R.layout.garmevia_base_dialog,
            null
        )
        setContentView(contentView)

        window?.run {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            val parent = contentView.parent
            if (parent is ViewGroup) {
                // Clearing the container's background leaves only the inflated layout visible
                // across the full-screen window.
                parent.setBackgroundColor(Color.TRANSPARENT)
            }
        }

        val messageTextView = findViewById<TextView>(R.id.message)
        val logoImgView = findViewById<ImageView>(R.id.logo)
        // Picasso loads the logo asynchronously, and the placeholder drawable is shown until it
        // arrives.
        Picasso.get().load(logoUrl).placeholder(R.drawable.garmevia_users).into(logoImgView)
        messageTextView?.text = authEvent.message

        dismissView = findViewById(R.id.dismiss_view)
        dismissView?.setOnClickListener(dismissListener?.let { ClickListenerAdapter(it) })

        okView = findViewById(R.id.ok)
        okView?.setOnClickListener(okListener?.let { ClickListenerAdapter(it) })
    }
}
