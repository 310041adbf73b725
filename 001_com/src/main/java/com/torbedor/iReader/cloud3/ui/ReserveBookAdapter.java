/*
 * Lists the user's reserved books on top of CloudListAdapter, using its dataList, mEditMode,
 * itemClickListener, displayMetrics and toggleSelect. bindItem draws each row with a cached or
 * fetched cover, an optional buy button, and a time line that changes with edit mode. In edit mode
 * taps toggle selection, and deleteSelected sends the selected ids to ReserveDeleteTask behind a
 * cancellable progress dialog. Outside edit mode taps open the book or buy page through the
 * presenter's activity and record a click event. Without setPresenter those clicks only report
 * tracking.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean.CloudReserveItem;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.CloudPresenter;

import app.cloud.ReserveDeleteTask;

public class ReserveBookAdapter extends CloudListAdapter<CloudReserveItem> {

    /**
     * Held so the progress dialog's cancel action can cancel the request in flight; replaced on
     * each deletion.
     */
    private ReserveDeleteTask mDeleteRequest;
    /**
     * Null until setPresenter is called; every presenter use checks for null first.
     */
    private CloudPresenter mPresenter;

    public ReserveBookAdapter(Context context) {
        super(context);
    }

    @Override
    protected void deleteSelected() {
        // -1: no network available
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }

        // Three parallel comma-separated lists of ids, book ids and list positions. With items 0
        // and 2 selected, ids 11 and 15 and book ids 7 and 9, they end as "11,15", "7,9" and
        // "0,2".
        StringBuilder selectedUniqueidBuilder = new StringBuilder();
        StringBuilder selectedBookidBuilder = new StringBuilder();
        StringBuilder selectedPositionBuilder = new StringBuilder();
        int size;
        if (dataList != null && (size = dataList.size()) > 0) {
            for (int i = 0; i < size; i++) {
                CloudReserveItem temp = dataList.get(i);
                if (temp.mSelect) {
                    selectedUniqueidBuilder.append(String.valueOf(temp.id));
                    selectedUniqueidBuilder.append(",");
                    selectedBookidBuilder.append(String.valueOf(temp.bookId));
                    selectedBookidBuilder.append(",");
                    selectedPositionBuilder.append(String.valueOf(i));
                    selectedPositionBuilder.append(",");
                }
            }
            // Each selected item adds one entry to all three builders, so checking one builder is
            // enough before trimming the trailing comma from each.
            if (selectedUniqueidBuilder.length() > 0) {
                selectedUniqueidBuilder = selectedUniqueidBuilder.deleteCharAt(selectedUniqueidBuilder.length() - 1);
                selectedPositionBuilder = selectedPositionBuilder.deleteCharAt(selectedPositionBuilder.length() - 1);
                selectedBookidBuilder = selectedBookidBuilder.deleteCharAt(selectedBookidBuilder.length() - 1);
            }
        }

        // With nothing selected the method returns without a dialog or a message.
        if (selectedUniqueidBuilder.length() > 0) {
            APP.showProgressDialog(APP.getString(R.string.cloud_ralrario_delete), new APP.DialogCancelListener() {

                @Override
                public void onCancel(Object tag) {
                    if (mDeleteRequest != null) {
                        mDeleteRequest.cancel();
                    }
                }
            }, null);
            // The position string goes into the task and is handed back to onResult as
            // selectedPositionStr.
            mDeleteRequest = new ReserveDeleteTask(selectedUniqueidBuilder.toString(), selectedBookidBuilder.toString(), selectedPositionBuilder.toString());
            mDeleteRequest.execute(new ReserveDeleteTask.DeleteCallback() {

                @Override
                public void onResult(int code, String msg, String selectedPositionStr) {
                    APP.hideProgressDialog();
                    // Code 0 shows the network error and code 5 reports success. Any other code
                    // only closes the dialog.
                    switch (code) {
                        case 0:
                            APP.showToast(R.string.tip_net_error);
                            break;
                        case 5:
                            APP.showToast(R.string.cloud_ralrario_delete_success);
                            // The follow-up work is posted to the main handler, so dataList and
                            // the listeners are touched on the main thread.
                            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    if (mPresenter != null) {
                                        // Every item still flagged mSelect is passed to
                                        // reserveBook. dataList is walked here rather than the
                                        // position string the callback returns.
                                        for (int i = 0; i < dataList.size(); i++) {
                                            CloudReserveItem item = dataList.get(i);
                                            if (item.mSelect) {
                                                mPresenter.reserveBook(item);
                                            }
                                        }
                                    }

                                    if (itemClickListener != null) {
                                        // Passes true when dataList is now empty, so the listener
                                        // can tell that no reservations are left.
                                        itemClickListener.onEditFinished(dataList.size() == 0);
                                    }
                                }
                            });
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void bindItem(final CloudListAdapter<CloudReserveItem>.ViewHolder holder, final CloudReserveItem item) {
        // The action button is styled here but hidden further down for every reserve row.
        holder.actionButton.setBackgroundResource(R.drawable.shape_cloud_button_red_selector);
        holder.actionButton.setTextColor(ThemeManager.getInstance().getColor(R.color.color_common_text_accent));
        holder.setSubtitle(item.author, CloudPresenter.keyword);
        holder.setName(item.name, CloudPresenter.keyword);
        // The cache key is derived from picUrl through FileDownloadConfig, so rows that share a
        // picture URL share one cached bitmap.
        holder.coverKey = FileDownloadConfig.getDownloadFullIconPathHashCode(item.picUrl);
        Bitmap cache = VolleyLoader.getInstance().getCachedBitmap(holder.coverKey);
        if (BitmapUtil.isRecycled(cache)) {
            VolleyLoader.getInstance().get(item.picUrl, holder.coverKey, new ImageListener() {

                @Override
                public void onResponse(ImageContainer response, boolean isCache) {
                    if (!BitmapUtil.isRecycled(response.mBitmap)) {
                        // Skips the result if this holder has since been rebound to an item with a
                        // different cover key.
                        if (response.mCacheKey.equals(holder.coverKey)) {
                            holder.coverView.setImageBitmap(response.mBitmap, true);
                        }
                    }
                }

                // Load errors are ignored, and the row keeps whatever image it already had.
                @Override
                public void onErrorResponse(ErrorVolley error) {
                }
            });
        } else {
            holder.coverView.setImageBitmap(cache);
        }

        holder.actionButton.setVisibility(View.GONE);

        // Hidden in edit mode or when the book is not on the shelf, and its listener is cleared.
        if (mEditMode || !item.isShelf) {
            holder.buyButton.setOnClickListener(null);
            holder.buyButton.setVisibility(View.GONE);
        } else {
            holder.buyButton.setVisibility(View.VISIBLE);
            // The orange buy button needs both a label (bottom) and a buyUrl; otherwise the row
            // shows a plain "已上架" label.
            if (!TextUtils.isEmpty(item.bottom)
                    && !TextUtils.isEmpty(item.buyUrl)) {
                holder.buyButton.setBackgroundResource(R.drawable.shape_cloud_button_orange_selector);
                holder.buyButton.setTextColor(0xfffcfcfc);
                holder.buyButton.setText(item.bottom);

                holder.buyButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (mPresenter != null && mPresenter.getView() != null) {
                            PageRouter.startPage(mPresenter.getView().getActivity(), item.buyUrl, null);
                            // The item is stored on the view as mPendingBook after the buy page is
                            // opened.
                            mPresenter.getView().mPendingBook = item;

                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("page_type", "my_book");
                            map.put("page_name", "我的书籍");
                            map.put("page_key", "");
                            map.put("cli_res_type", "buy");
                            map.put("cli_res_name", item.name);
                            map.put("cli_res_id", item.id);

                            // Read from the view's cloud_item_position tag; String.valueOf turns a
                            // missing tag into "null".
                            map.put("cli_res_pos", String.valueOf(v.getTag(R.id.cloud_item_position)));
                            map.put("block_type", "tab");
                            map.put("block_name", "预定");
                            map.put("block_id", "");
                            // The block is always reported as position "3", in both this buy event
                            // and the row click event.
                            map.put("block_pos", "3");
                            BEvent.clickEvent(map, true, null);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                holder.buyButton.setBackgroundColor(Color.TRANSPARENT);
                holder.buyButton.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
                holder.buyButton.setText("已上架");
            }
        }

        // Edit mode shows the bare createTime and a select box that mirrors item.mSelect.
        if (mEditMode) {
            holder.timeView.setText(item.createTime);
            holder.selectView.setSelected(item.mSelect);
            holder.selectView.setVisibility(View.VISIBLE);
            holder.selectView.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    toggleSelect(item);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            holder.indicatorView.setVisibility(View.INVISIBLE);
        } else {
            // Adds a label before the time, but screens narrower than 720 px show only createTime:
            // at 719 px the label is dropped, at 720 px it is kept.
            String downMsg = String.format("预订时间：" + item.createTime);
            int maxWidth = displayMetrics.widthPixels;
            if (maxWidth < 720) {
                downMsg = item.createTime;
            }
            holder.timeView.setText(downMsg);
            holder.indicatorView.setVisibility(View.VISIBLE);
            holder.selectView.setVisibility(View.INVISIBLE);
            holder.selectView.setSelected(false);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // After toggling, the select view is set from item.mSelect directly so this row
                // updates without a full refresh.
                if (mEditMode) {
                    toggleSelect(item);
                    holder.selectView.setSelected(item.mSelect);
                } else {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v);
                    }

                    if (mPresenter != null && mPresenter.getView() != null) {
                        PageRouter.startPage(mPresenter.getView().getActivity(), item.bookUrl, null);

                        EventMapData map = new EventMapData();
                        map.page_type = "my_book";
                        map.page_name = "我的书籍";
                        map.page_key = "";
                        map.cli_res_type = "bk";
                        map.cli_res_name = item.name;
                        map.cli_res_id = item.id;
                        map.cli_res_pos = String.valueOf(v.getTag(R.id.cloud_item_position));
                        map.block_type = "tab";
                        map.block_name = "预定";
                        map.block_id = "";
                        map.block_pos = "3";

                        SimpleArrayMap<String, String> ext = new ArrayMap<>();
                        // bk_type is "1" for a book that is on the shelf and "0" otherwise.
                        ext.put("bk_type", item.isShelf ? "1" : "0");

                        map.ext = ext;
                        Util.clickEvent(map);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Needed before row and buy clicks can open pages, and before a completed deletion reaches
     * reserveBook.
     */
    public void setPresenter(CloudPresenter presenter) {
        mPresenter = presenter;
    }
}
