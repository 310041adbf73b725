/*
 * Shows the VIP or super VIP book purchase dialog on the fragment's activity and records an
 * exposure event for it. The text, title and tracked block name all follow isSuper. Button clicks
 * go to a VipBuyDialogListener, which reads the order flag, mask and isSuper from this task.
 */
package com.torbedor.iReader.read.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;

class VipBuyDialogTask implements Runnable {

    final BookBrowserFragment browser;
    /**
     * Bits of orderFlag that the purchase keeps; the listener passes orderFlag & orderMask to
     * onPackOrder.
     */
    final int orderMask;
    final int orderFlag;
    final boolean isSuper;

    VipBuyDialogTask(BookBrowserFragment browser, int orderFlag, int orderMask, boolean isSuper) {
        this.browser = browser;
        this.orderFlag = orderFlag;
        this.orderMask = orderMask;
        this.isSuper = isSuper;
    }

    @Override
    public void run() {
        // The activity must be an ActivityBase, since its AlertDialogController shows the dialog;
        // the cast throws otherwise.
        AlertDialogController alertDialogController = ((ActivityBase) browser.getActivity())
                .getAlertDialogController();
        LayoutInflater inflater = LayoutInflater.from(browser.getActivity());
        ViewGroup customView = (ViewGroup) inflater.inflate(R.layout.alert_vip_buy, null);
        Util.applyAlertDialogCenterMargin(customView);
        TextView contentTv = (TextView) customView.findViewById(R.id.alert_vip_buy);
        // The result listener is registered on the controller before showDialog, so the first
        // click already reaches VipBuyDialogListener.
        alertDialogController.setListenerResult(new VipBuyDialogListener(this));
        contentTv.setText(isSuper ? browser.getString(R.string.super_vip_buy_tip) : browser.getString(R.string.vip_buy_tip));
        alertDialogController.showDialog(
                browser.getActivity(),
                customView,
                isSuper ? browser.getString(R.string.super_vip_buy_title) : browser.getString(R.string.vip_buy_title),
                browser.getString(R.string.cancel),
                browser.getString(R.string.vip_buy_yes),
                true
        );

        // The exposure event uses the same page fields as the click events, so both can be matched
        // by block name.
        if (!isSuper) {
            EventMapData data = new EventMapData();
            data.page_type = "reading";
            data.page_name = browser.mPresenter.getBookName();
            data.page_key = browser.mPresenter.getBookId();
            data.cli_res_type = "expose";
            data.block_type = "window";
            data.block_name = "vip购买书籍弹窗";
            Util.showEvent(data);
        } else {
            EventMapData data = new EventMapData();
            data.page_type = "reading";
            data.page_name = browser.mPresenter.getBookName();
            data.page_key = browser.mPresenter.getBookId();
            data.cli_res_type = "expose";
            data.block_type = "window";
            data.block_name = "svip购买书籍弹窗";
            Util.showEvent(data);
        }
    }
}
