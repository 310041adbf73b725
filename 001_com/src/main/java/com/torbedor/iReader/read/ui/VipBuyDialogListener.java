/*
 * Handles the buttons of the VIP or super VIP book purchase dialog built by VipBuyDialogTask,
 * reading the order flags and the isSuper choice from that task.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class VipBuyDialogListener implements IDefaultFooterListener {

    private final VipBuyDialogTask task;

    VipBuyDialogListener(VipBuyDialogTask task) {
        this.task = task;
    }

    @Override
    public void onEvent(int type, Object o) {
        // Type 11 places the pack order with only the flag bits allowed by the mask (flag 0b0110
        // with mask 0b0011 passes 0b0010), then logs a buy click whose block name tells VIP from
        // super VIP.
        if (type == 11) {
            task.browser.onPackOrder(task.orderFlag & task.orderMask);
            if (!task.isSuper) {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = task.browser.mPresenter.getBookName();
                data.page_key = task.browser.mPresenter.getBookId();
                data.cli_res_type = "buy";
                data.block_type = "window";
                data.block_name = "vip购买书籍弹窗";
                Util.clickEvent(data);
            } else {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = task.browser.mPresenter.getBookName();
                data.page_key = task.browser.mPresenter.getBookId();
                data.cli_res_type = "buy";
                data.block_type = "window";
                data.block_name = "svip购买书籍弹窗";
                Util.clickEvent(data);
            }
        } else if (type == 12) {
            if(task.isSuper) {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = task.browser.mPresenter.getBookName();
                data.page_key = task.browser.mPresenter.getBookId();
                data.cli_res_type = "cancel";
                data.block_type = "window";
                data.block_name = "svip购买书籍弹窗";
                Util.clickEvent(data);
            }
        }
    }
}
