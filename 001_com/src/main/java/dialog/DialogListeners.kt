package dialog

/** Listeners of the short-drama dialogs. */
object DialogListeners {

    /** The two buttons of a [ConfirmDialog]: cancel is the left (negative) one, sure the right (positive) one. */
    interface ButtonClickListener {
        /**
         * Both are called after ConfirmDialog has already dismissed itself.
         */
        fun onCancelClick()
        fun onSureClick()
    }
}
