/*
 * Shows the list of Wi-Fi uploads and lets the user clear it. The presenter, created in the
 * constructor, pushes the whole list through updateList and single-item changes through
 * updateProgress and updateStatus. Those two patch only the on-screen row whose tag is that item.
 * The toolbar clear item logs a click event and asks for confirmation before the presenter cancels
 * sending. showSyncTip opens a dialog whose confirm event makes the presenter close.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.batch.ui.view.EmptyView;
import com.torbedor.iReader.batch.ui.view.UploadStatusView;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.WifiSendlistAdapter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.WifiSendListPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.List;

public class WifiSendlistFragment extends BaseFragment<WifiSendListPresenter> {

    private WifiSendlistAdapter adapter;

    private RecyclerView recyclerView;

    private EmptyView emptyView;

    /**
     * The presenter is attached in the constructor, so it exists before any lifecycle callback or
     * the menu click uses mPresenter.
     */
    public WifiSendlistFragment() {
        WifiSendListPresenter presenter = new WifiSendListPresenter(this);
        setPresenter(presenter);
    }

    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        mToolbar.setTitle("传输列表");
        mToolbar.inflateMenu(R.menu.menu_wifi_sendlist);
        MenuItem item = mToolbar.getMenu().findItem(R.id.menu_wifisend_id);
        // The clear item first logs a click event with the upload-list page fields, then opens the
        // confirmation; returning true marks the click as handled.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                //清空按钮点击
                ArrayMap<String, String> rseat = new ArrayMap<>();
                rseat.put("page_type", "upload_list");
                rseat.put("page_name", "上传列表");
                rseat.put("cli_res_type", "clear");
                BEvent.clickEvent(rseat, true, null);

                showClearConfirm();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied; the
        // empty view gets its text once here.
        View view = inflater.inflate(R.layout.wifi_sendlist, null);
        recyclerView = view.findViewById(R.id.wifi_send_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyView = view.findViewById(R.id.wifi_send_empty);
        emptyView.setEmptyText("暂无上传内容");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    public void updateList(List<FileIndexItem> list) {
        // The clear item is enabled only for a non-empty list; the null checks cover a menu that
        // is not yet inflated.
        if (mToolbar.getMenu() != null && mToolbar.getMenu().findItem(R.id.menu_wifisend_id) != null) {
            mToolbar.getMenu().findItem(R.id.menu_wifisend_id).setEnabled(list != null && list.size() > 0);
        }

        // Null and empty lists both show the empty view, and an existing adapter is still notified
        // so that it redraws.
        if (list == null || list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter is built once, with the first non-empty list; later calls pass no new
            // list to it and only call notifyDataSetChanged.
            if (adapter == null) {
                adapter = new WifiSendlistAdapter(getActivity(), mPresenter);
                adapter.setData(list);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void showSyncTip(String message) {
        String title = getResources().getString(R.string.ask_tital);
        // The cast requires the host to be an ActivityBase; with no dialog controller, nothing is
        // shown.
        AlertDialogController controller = ((ActivityBase) getActivity()).getAlertDialogController();
        if (controller != null) {
            controller.showDialog(getActivity(), message, title, R.array.shelf_sync_tip, false);
            controller.setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int type, Object eventArg) {
                    // Only footer event type 11 makes the presenter call requestClose.
                    if (type == 11) {
                        mPresenter.requestClose();
                    }
                }
            });
        }
    }

    public void updateProgress(FileIndexItem item) {
        View parentView = findItemView(item);
        if (parentView != null && parentView.findViewById(R.id.progress) != null) {
            // The text is the formatted uploaded size, a slash, then the formatted total size.
            String text = String.format("%s/%s", Util.getFileSizeFormatStr(item.mUploadSize), Util.getFileSizeFormatStr(item.mTotalSize));
            ((TextView) parentView.findViewById(R.id.progress)).setText(text);
        }
    }

    public void updateStatus(FileIndexItem item) {
        View parentView = findItemView(item);
        if (parentView != null && parentView.findViewById(R.id.status) != null) {
            ((UploadStatusView) parentView.findViewById(R.id.status)).setStatus(item.mUploadStatus);
        }
        if (parentView != null && parentView.findViewById(R.id.progress) != null) {
            TextView status = (TextView) parentView.findViewById(R.id.progress);
            // Status 5 shows the success text, 4 the failure text, and any other value the waiting
            // text.
            switch (item.mUploadStatus) {
                case 5:
                    status.setText("传输成功");
                    break;
                case 4:
                    status.setText("传输失败");
                    break;
                default:
                    status.setText("等待传输");
                    break;
            }
        }
    }

    /**
     * Only attached children are scanned, and tags are compared by reference, so an item whose row
     * is off screen, or another object for the same file, yields null and the update is skipped.
     */
    private View findItemView(FileIndexItem item) {
        if (recyclerView != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View view = recyclerView.getChildAt(i);
                if (view.getTag() == item) {
                    return view;
                }
            }
        }
        return null;
    }

    private void showClearConfirm() {
        APP.showDialog(getResources().getString(R.string.wifi_client_upload_clear_title),
                getResources().getString(R.string.wifi_client_upload_clear_content), R.array.alert_btn_d, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int type, Object eventArg) {
                        // Only footer event type 11 asks the presenter to cancel sending.
                        if (type == 11) {
                            mPresenter.cancelSending();
                        }
                    }
                }, null);
    }
}
