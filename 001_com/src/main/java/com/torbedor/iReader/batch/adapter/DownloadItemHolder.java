/*
 * Base ViewHolder for download list rows. It copies the child views out of a DownloadItemLayout
 * into package-visible fields and holds the Context and an ItemActionListener. Subclasses fill the
 * row in bind and report clicks, check changes and deletes to that listener, and their menu
 * listeners read context and itemListener back from the holder. Until setItemListener is called,
 * the handlers skip every callback.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 下载相关列表项ViewHolder基类
 * 朗读有声书段落/章节 & 漫画段落
 */
abstract class DownloadItemHolder<T extends DownloadData> extends RecyclerView.ViewHolder {

    /**
     * These pixel sizes are resolved once, when the class loads, and are shared by all holders and
     * menu listeners.
     */
    public static final int menuItemWidth = PluginRely.getDimen(R.dimen.menu_setting_item_width_80);
    public static final int menuLineHeight = PluginRely.getDimen(R.dimen.menu_setting_lineitem_height_60);
    public static final int manageViewHeight = PluginRely.getDimen(R.dimen.download_manage_view_height);
    public static final int padding_large = PluginRely.getDimen(R.dimen.dp_20);
    public static final int padding_middle = PluginRely.getDimen(R.dimen.dp_16);
    public static final int dividerSize = PluginRely.getDimen(R.dimen.dp_1);
    /**
     * Caps the divider at 2 pixels. For example, a dp_1 of 3 px yields 2, and one of 1 px stays 1.
     */
    public static final int dividerMinSize = Math.min(2, dividerSize);

    BookCoverView coverView;
    TextView titleView;
    TextView subtitleView;
    TextView infoView;
    ImageView menuButton;
    protected ThreeStateCheckBox checkBox;
    ImageView badgeView;
    TextView statusView;
    LinearLayout contentLayout;
    View spacerView;

    protected ItemActionListener itemListener;

    Context context;

    DownloadItemHolder(Context context, DownloadItemLayout itemLayout) {
        super(itemLayout);
        this.context = context;
        this.titleView = itemLayout.titleView;
        this.subtitleView = itemLayout.subtitleView;
        this.infoView = itemLayout.infoView;
        this.coverView = itemLayout.coverView;
        this.contentLayout = itemLayout.contentLayout;
        this.spacerView = itemLayout.spacerView;
        this.checkBox = itemLayout.checkBox;
        this.menuButton = itemLayout.menuButton;
        this.badgeView = itemLayout.badgeView;
        this.statusView = itemLayout.statusView;
    }

    void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * holder is the row whose views are filled. The shown subclasses read itemListener and the
     * sizes from this object instead.
     */
    abstract void bind(DownloadItemHolder holder, T data, boolean editMode);

    /**
     * 下载列表项UI事件监听器
     */
    interface ItemActionListener<T> {
        /**
         * Called after the menu popup is dismissed, with the item chosen for deletion.
         */
        void onDelete(T data);

        /**
         * Called with no argument; the changed item's check status is already stored on it.
         */
        void onCheckChanged();

        void onItemClick(T data);
    }
}
