/*
 * Shows a bottom-sheet retention dialog in two variants, with or without an amount line, that
 * differ only in their layout and in whether they fill in the amount text. The sealed base holds
 * the state both variants share: four nullable listeners and the amount string. Each variant
 * caches its inflated root view, wires the ok and cancel buttons in onViewCreated, and forwards
 * show and dismiss events to whatever listener is set when the event fires. Call setAmount before
 * the view is created, because WithAmount reads it only once. getWelfareAmount loads an amount in
 * the background and hands it to the caller, not to the dialog's text.
 */
package com.torbedor.iReader.account.Login.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vellelor.iReaderFree.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.iReader.app.appScope
import com.torbedor.iReader.user.PackageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Being sealed, the two nested classes are its only variants, so callers choose between them
 * explicitly.
 */
sealed class RetentionDialog : BottomSheetDialogFragment() {

    /**
     * Internal so that RetentionWelfareCallback can tag its log lines with it as well.
     */
    internal val logTag = "RetentionDialog"

    ///////////////////////////////////////////////////////////////////////
    // 以下是各种回调定义
    ///////////////////////////////////////////////////////////////////////

    private var okClickListener: ((BottomSheetDialogFragment, v: View) -> Unit)? = null
    /**
     * Each click listener receives the fragment itself, so it can dismiss the sheet; a null
     * listener makes that click do nothing apart from tracking.
     */
    private var cancelClickListener: ((BottomSheetDialogFragment, v: View) -> Unit)? = null
    /**
     * The Dialog argument is nullable because it comes from the fragment's dialog property, which
     * can be null.
     */
    private var dismissListener: ((BottomSheetDialogFragment, dialog: Dialog?, dialogIngerface: DialogInterface) -> Unit)? =
        null
    private var showListener: ((BottomSheetDialogFragment, dialog: Dialog?, dialogIngerface: DialogInterface) -> Unit)? =
        null


    ///////////////////////////////////////////////////////////////////////
    // 以下是各种回调设置
    ///////////////////////////////////////////////////////////////////////

    fun setCancelClickListener(listener: ((BottomSheetDialogFragment, v: View) -> Unit)?) {
        cancelClickListener = listener
    }

    fun setOkClickListener(listener: ((BottomSheetDialogFragment, v: View) -> Unit)?) {
        okClickListener = listener
    }

    fun setDismissListener(listener: ((BottomSheetDialogFragment, dialog: Dialog?, dialogIngerface: DialogInterface) -> Unit)?) {
        dismissListener = listener
    }

    fun setShowListener(listener: ((BottomSheetDialogFragment, dialog: Dialog?, dialogIngerface: DialogInterface) -> Unit)?) {
        showListener = listener
    }

    /**
     * Only WithAmount reads this, once in onViewCreated; changing it afterwards does not update a
     * sheet already on screen.
     */
    private var amount: String? = null

    fun setAmount(amount: String?) {
        this.amount = amount
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogWithShadow
    }

    fun getCancelClickListener() = cancelClickListener

    fun getOkClickListener() = okClickListener

    fun getDismissListener() = dismissListener

    fun getShowListener() = showListener

    fun getAmount() = amount

    /**
     * The coroutine runs on appScope rather than a fragment scope, so the callback can still fire
     * after the sheet is dismissed; use the returned Job to cancel it. On every error and data
     * path RetentionWelfareCallback passes a non-empty string, on the main thread.
     */
    fun getWelfareAmount(callBack: ((amount: String) -> Unit)?) : Job = appScope.launch(Dispatchers.IO) {
        // Each call builds its own loader, so two calls start two independent requests.
        val packageLoader = PackageLoader()
        packageLoader.load(RetentionWelfareCallback(this@RetentionDialog, callBack))
    }

    class WithoutAmount : RetentionDialog() {

        /**
         * Set in onCreateView; until then the button lookups return null and no click listeners
         * are attached.
         */
        private var rootView: View? = null

        private fun getCancelButton() : View? = rootView?.findViewById(R.id.flCancel)

        private fun getOkButton() : View? = rootView?.findViewById(R.id.flOk)

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = super.onCreateDialog(savedInstanceState)
            // The show hook is attached to the Dialog here because the fragment has no show
            // callback of its own.
            dialog.setOnShowListener {
                onShowDialog(this, dialog, it)
            }
            return dialog
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            // attachToRoot is false because the fragment adds the returned view itself.
            return inflater.inflate(
                R.layout.dialog_retention_without_amount_on_login,
                container,
                false
            ).also {
                rootView = it
            }
        }

        override fun onDismiss(dialogIngerface: DialogInterface) {
            super.onDismiss(dialogIngerface)
            // The fragment's own dismiss handling runs first, then the external listener.
            getDismissListener()?.invoke(this, dialog, dialogIngerface)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Clicks go through private handlers so that the caller's listener runs before the
            // analytics click is recorded.
            getOkButton()?.setOnClickListener { v -> onOkClicked(this, v) }
            getCancelButton()?.setOnClickListener { v -> onCancelClicked(this, v) }
        }

        private fun onShowDialog(owner : WithoutAmount, dialog: Dialog, dialogIngerface: DialogInterface) {
            getShowListener()?.invoke(this, dialog, dialogIngerface)
        }

        @SensorsDataInstrumented
        private fun onOkClicked(owner : WithoutAmount, v: View) {
            getOkClickListener()?.invoke(this, v)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        @SensorsDataInstrumented
        private fun onCancelClicked(owner : WithoutAmount, v: View) {
            getCancelClickListener()?.invoke(this, v)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

    }

    /**
     * Same lifecycle wiring as WithoutAmount, plus the amount text in its own layout.
     */
    class WithAmount : RetentionDialog() {

        private var rootView: View? = null

        private fun getCancelButton() : View? = rootView?.findViewById(R.id.flCancel)

        private fun getOkButton() : View? = rootView?.findViewById(R.id.flOk)

        private fun getAmountTextView() : TextView? = rootView?.findViewById(R.id.tv_amount_confirm)

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = super.onCreateDialog(savedInstanceState)
            dialog.setOnShowListener {
                onShowDialog(this, dialog, it)
            }
            return dialog
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(
                R.layout.dialog_retention_with_amount_on_login,
                container,
                false
            ).also {
                rootView = it
            }
        }

        override fun onDismiss(dialogIngerface: DialogInterface) {
            super.onDismiss(dialogIngerface)
            getDismissListener()?.invoke(this, dialog, dialogIngerface)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // A null amount sets the text to null, which the TextView shows as empty.
            getAmountTextView()?.text = getAmount()
            getOkButton()?.setOnClickListener { v -> onOkClicked(this, v) }
            getCancelButton()?.setOnClickListener { v -> onCancelClicked(this, v) }
        }

        private fun onShowDialog(owner : WithAmount, dialog: Dialog, dialogIngerface: DialogInterface) {
            getShowListener()?.invoke(this, dialog, dialogIngerface)
        }

        @SensorsDataInstrumented
        private fun onOkClicked(owner : WithAmount, v: View) {
            getOkClickListener()?.invoke(this, v)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        @SensorsDataInstrumented
        private fun onCancelClicked(owner : WithAmount, v: View) {
            getCancelClickListener()?.invoke(this, v)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

    }

}
