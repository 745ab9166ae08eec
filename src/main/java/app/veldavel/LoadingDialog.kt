/*
 * Shows a non-cancelable dialog with the DialogLoading style. When the dialog is created, it
 * inflates the dialog_loading layout and puts the localized loading string into its tv_loading
 * text view.
 */
package app.veldavel

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.rentelio.veldavel.R

class LoadingDialog(private val mContext: Context) : Dialog(mContext, R.style.DialogLoading) {
    /** The message's view, once the dialog has been created. */
    var message: TextView? = null
    /**
     * This text is read only in onCreate, so the view shows whatever the text was when the dialog
     * was created.
     */
    private var messageText: String = mContext.getString(R.string.loading)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = FrameLayout(context)
        // A throwaway FrameLayout parent with attachToRoot set to false lets the layout's root
        // params resolve without attaching the view.
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, layout, false)
        setContentView(view)
        setCancelable(false)
        message = view.findViewById(R.id.tv_loading)
        message?.text = messageText
    }
}
