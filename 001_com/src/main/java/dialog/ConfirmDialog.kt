package dialog

import android.app.AlertDialog
import android.content.Context

/**
 * A two-button dialog (built on the platform AlertDialog: the code base has no layout for it).
 * The negative button reports onCancelClick, the positive one onSureClick; the dialog closes on
 * either.
 */
open class ConfirmDialog(
    private val context: Context,
    private val title: CharSequence?,
    private val message: CharSequence?,
    private val cancelText: CharSequence,
    private val sureText: CharSequence
) {

    /** The listener type the callers of the "cancel follow" confirmation use. */
    interface ActionListener : DialogListeners.ButtonClickListener

    /**
     * Read when a button is clicked, so a listener set after show() still gets the click.
     */
    private var listener: DialogListeners.ButtonClickListener? = null
    private var dialog: AlertDialog? = null

    fun setButtonClickListener(listener: DialogListeners.ButtonClickListener?) {
        this.listener = listener
    }

    /**
     * Same as setButtonClickListener.
     */
    fun setListener(listener: DialogListeners.ButtonClickListener?) {
        setButtonClickListener(listener)
    }

    open fun show() {
        val builder = AlertDialog.Builder(context)
        // An empty title or message is left unset, so the dialog shows no empty title area.
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        if (!message.isNullOrEmpty()) builder.setMessage(message)
        // The dialog is dismissed before the listener runs, so the listener may show another
        // dialog.
        builder.setNegativeButton(cancelText) { d, _ ->
            d.dismiss()
            listener?.onCancelClick()
        }
        builder.setPositiveButton(sureText) { d, _ ->
            d.dismiss()
            listener?.onSureClick()
        }
        // Each call builds a new AlertDialog. dismiss() and isShowing refer only to the latest
        // one.
        dialog = builder.create().also { it.show() }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    val isShowing: Boolean
        get() = dialog?.isShowing == true
}
