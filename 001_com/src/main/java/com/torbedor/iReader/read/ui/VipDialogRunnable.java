package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.lang.ref.WeakReference;

/**
 * Shows, on the main thread, the reading page's offer to buy the (super) VIP pack that the book
 * belongs to. The confirm button orders the pack, passing the pack flag only when the user may buy
 * it and the book is a VIP book.
 */
class VipDialogRunnable implements Runnable {

    private final WeakReference<BookBrowserFragment> fragmentRef;
    private final int vipBuy;
    private final int vipBook;
    private final boolean superVip;

    VipDialogRunnable(BookBrowserFragment fragment, int vipBuy, int vipBook, boolean superVip) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.vipBuy = vipBuy;
        this.vipBook = vipBook;
        this.superVip = superVip;
    }

    @Override
    public void run() {
        final BookBrowserFragment fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }
        Activity activity = fragment.getActivity();
        if (!(activity instanceof ActivityBase) || activity.isFinishing()) {
            return;
        }
        AlertDialogController controller = ((ActivityBase) activity).getAlertDialogController();
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.alert_vip_buy, null);
        Util.applyAlertDialogCenterMargin(view);
        TextView text = (TextView) view.findViewById(R.id.alert_vip_buy);
        text.setText(activity.getString(superVip ? R.string.super_vip_buy_tip : R.string.vip_buy_tip));
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object tag) {
                // 11 is the confirm button.
                if (which == 11) {
                    fragment.onPackOrder(vipBuy & vipBook);
                }
            }
        });
        controller.showDialog(activity, view,
                activity.getString(superVip ? R.string.super_vip_buy_title : R.string.vip_buy_title),
                activity.getString(R.string.cancel), activity.getString(R.string.vip_buy_yes), true);
    }
}
