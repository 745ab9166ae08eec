package app.veldavel

import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.R
import common.ToastUtils
import util.DensityUtils

/**
 * The app's dialogs. Each shows the dialog and returns it, so that callers can keep it and later
 * dismiss it. A button with an action does not close the dialog by itself: the action dismisses
 * it. [cancelable] actions run whenever the dialog goes away, by a button, back or a tap outside.
 */
object AlertDialogs {

    /** Asks to confirm [message]: Cancel and OK, or Cancel and Delete when [isDelete]. */
    fun showDeleteDialog(
        context: Context,
        message: String?,
        isDelete: Boolean = false,
        positiveAction: (AlertDialog) -> Unit,
        cancelable: (() -> Unit)? = null
    ): AlertDialog {
        val positiveText = context.getString(if (isDelete) R.string.delete else R.string.ok2)
        return show(
            AlertDialog.Builder(context).setMessage(message),
            positiveText, positiveAction, context.getString(R.string.cancel2), cancelable
        )
    }

    /**
     * Asks for a text, prefilled with [text]. OK hands the trimmed text to [positiveAction]; when it
     * is blank and [emptyTip] is given, [emptyTip] is shown instead. Blank button texts take OK and
     * Cancel.
     */
    fun showInputDialog(
        context: Context,
        title: String?,
        hint: String?,
        text: String?,
        positiveText: String?,
        negativeText: String?,
        emptyTip: String?,
        positiveAction: (AlertDialog, String) -> Unit,
        cancelable: (() -> Unit)?
    ): AlertDialog {
        val input = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_TEXT
            isSingleLine = true
            this.hint = hint
            setText(text)
            // Puts the cursor after the prefilled text, so typing continues it rather than going
            // in front of it.
            setSelection(this.text.length)
        }
        val margin = DensityUtils.dpToPx(20f)
        val box = FrameLayout(context).apply {
            setPadding(margin, 0, margin, 0)
            addView(input)
        }
        return show(
            AlertDialog.Builder(context).setTitle(title).setView(box),
            positiveText?.takeIf { it.isNotBlank() } ?: context.getString(R.string.ok2),
            { dialog ->
                val value = input.text.toString().trim()
                // When there is no emptyTip, a blank entry still reaches positiveAction as an
                // empty string.
                if (value.isEmpty() && emptyTip != null) {
                    ToastUtils.showToast(emptyTip)
                } else {
                    positiveAction(dialog, value)
                }
            },
            negativeText?.takeIf { it.isNotBlank() } ?: context.getString(R.string.cancel2),
            cancelable
        )
    }

    /**
     * [title] and [message] with two buttons: [positiveText] runs [positiveAction] (or just closes
     * the dialog when there is none), [negativeText] closes it.
     */
    fun showTwoButtonDialog(
        context: Context,
        title: String?,
        message: String?,
        positiveText: String,
        negativeText: String,
        positiveAction: ((AlertDialog) -> Unit)?,
        cancelable: (() -> Unit)?
    ): AlertDialog = show(
        AlertDialog.Builder(context).setTitle(title).setMessage(message),
        positiveText, positiveAction, negativeText, cancelable
    )

    /** [message] with one button, [positiveText], that runs [positiveAction] or closes the dialog. */
    fun showMessageDialog(
        context: Context,
        message: String?,
        positiveText: String,
        positiveAction: ((AlertDialog) -> Unit)? = null,
        cancelable: (() -> Unit)? = null
    ): AlertDialog = show(
        AlertDialog.Builder(context).setMessage(message),
        positiveText, positiveAction, null, cancelable
    )

    /** Tells that Bluetooth is off; the turn-on button runs [positiveAction]. */
    fun showBleOffDialog(
        context: Context,
        positiveAction: (AlertDialog) -> Unit,
        cancelable: (() -> Unit)?
    ): AlertDialog = show(
        AlertDialog.Builder(context).setMessage(R.string.bluetooth_off_tip),
        context.getString(R.string.open_bluetooth), positiveAction,
        context.getString(R.string.cancel2), cancelable
    )

    private fun show(
        builder: AlertDialog.Builder,
        positiveText: String,
        positiveAction: ((AlertDialog) -> Unit)?,
        negativeText: String?,
        cancelable: (() -> Unit)?
    ): AlertDialog {
        // The button gets no listener here. The listener set after show replaces AlertDialog's
        // default handler, while the negative button keeps that default and dismisses.
        builder.setPositiveButton(positiveText, null)
        if (negativeText != null) builder.setNegativeButton(negativeText, null)
        val dialog = builder.create()
        // Fires on every way out, including a positive action that dismisses the dialog, so
        // cancelable also runs after a confirmed action.
        dialog.setOnDismissListener { cancelable?.invoke() }
        dialog.show()
        // Set after show, so that the button does not close the dialog before its action runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            // A positive action that does not dismiss leaves the dialog open, as showInputDialog
            // does while it shows emptyTip.
            if (positiveAction != null) positiveAction(dialog) else dialog.dismiss()
        }
        return dialog
    }
}
