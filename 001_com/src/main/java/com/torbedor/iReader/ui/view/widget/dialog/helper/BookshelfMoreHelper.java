/*
 * Shows a bottom sheet with share, sort and add-window actions for the bookshelf. Each click is
 * passed to the ButtonClickListener, which tells the actions apart by the view's integer tag, and
 * the sheet is then dismissed. The constructor inflates the views and creates the dialog once.
 * show() recomputes each button's enabled state from ShelfItemManager and the sort label from the
 * read config every time before it displays the sheet.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.ui.ShelfItemManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import app.lifecycle.ButtonClickListener;

public class BookshelfMoreHelper {
    private Context         context;
    private ZYDialog        dialog;
    private ButtonClickListener listener;
    private View            contentView;

    private View            shareView;          //分享
    private View            sortView;           //排序
    private View            addWindowView;      //加窗口

    private TextView        sortTypeText;
    private ImageView       shareImage;
    private TextView        shareText;
    private ImageView       addWindowImage;
    private TextView        addWindowText;

    private View.OnClickListener            clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // A click that inPluginRely.inQuickClick reports as too quick is only tracked: it is
            // neither forwarded nor allowed to dismiss the sheet.
            if (PluginRely.inQuickClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public BookshelfMoreHelper(Context context, ButtonClickListener listener) {
        this.context = context;
        this.listener = listener;

        initContentView();
        createDialog();
    }

    /**
     * Enabled only when ShelfItemManager reports a size of exactly 1; a disabled action is dimmed
     * to 0.35 alpha.
     */
    private void updateAddWindowState() {
        int count = ShelfItemManager.getInstance().getSize();
        addWindowView.setEnabled(count == 1);
        addWindowImage.setAlpha(addWindowView.isEnabled() ? 1.0f : 0.35f);
        addWindowText.setAlpha(addWindowView.isEnabled() ? 1.0f : 0.35f);
    }

    private void updateShareState() {
        int count = ShelfItemManager.getInstance().getSize();
        boolean allEmpty = ShelfItemManager.getInstance().isAllEmpty();
        // Share also needs isAllEmpty to be false, so a size of 1 alone is not enough.
        shareView.setEnabled(!allEmpty && count == 1);
        shareImage.setAlpha(shareView.isEnabled() ? 1.0f : 0.35f);
        shareText.setAlpha(shareView.isEnabled() ? 1.0f : 0.35f);
    }

    private void initContentView() {
        if (contentView == null) {
            contentView = LayoutInflater.from(context)
                    .inflate(R.layout.bookshelf_bottom_more_content, null);
        }

        shareView = contentView.findViewById(R.id.more_share);
        sortView = contentView.findViewById(R.id.more_shelf_sort);
        addWindowView = contentView.findViewById(R.id.more_add_window);
        sortTypeText = (TextView) contentView.findViewById(R.id.more_shelf_sort_type);
        shareImage = (ImageView) contentView.findViewById(R.id.more_share_image);
        shareText = (TextView) contentView.findViewById(R.id.more_share_text);

        // These tags are what the listener receives through the clicked view to tell share, sort
        // and add-window apart.
        shareView.setTag(4);
        sortView.setTag(12);
        addWindowView.setTag(11);

        addWindowImage = (ImageView) contentView.findViewById(R.id.more_add_window_image);
        addWindowText = (TextView) contentView.findViewById(R.id.more_add_window_text);

        shareView.setOnClickListener(clickListener);
        sortView.setOnClickListener(clickListener);
        addWindowView.setOnClickListener(clickListener);
    }

    private void updateSortText() {
        if (sortTypeText == null) {
            return;
        }

        int sortMode = ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode;
        // Modes 1 to 4 map to the name, folder, time and local labels; any other value falls back
        // to the time label.
        switch (sortMode) {
            case 4:
                sortTypeText.setText(R.string.bookshelf_sort_by_local);
                break;
            case 2:
                sortTypeText.setText(R.string.bookshelf_sort_by_folder);
                break;
            case 1:
                sortTypeText.setText(R.string.bookshelf_sort_by_name);
                break;
            case 3:
                sortTypeText.setText(R.string.bookshelf_sort_by_time);
                break;
            default:
                sortTypeText.setText(R.string.bookshelf_sort_by_time);
                break;
        }
    }

    private void createDialog() {
        if (dialog == null) {
            dialog = ZYDialog.newDialog(context)
                    .setContent(contentView)
                    .setGravity(Gravity.BOTTOM)
                    .create();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Empty text is ignored. Any label set here is overwritten the next time show() calls
     * updateSortText.
     */
    public void setCurSort(String type) {
        if (!TextUtils.isEmpty(type) && sortTypeText != null) {
            sortTypeText.setText(type);
        }
    }

    /**
     * The states are refreshed even if the sheet is already showing, but show is called only when
     * it is not.
     */
    public void show() {
        updateShareState();
        updateAddWindowState();
        updateSortText();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
