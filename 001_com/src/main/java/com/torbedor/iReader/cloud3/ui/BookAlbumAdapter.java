/*
 * Binds audio album rows in the cloud list and puts albums on the bookshelf. For each row,
 * bindItem works out whether the album is already on the shelf, styles the action button to match,
 * and loads the cover from the bitmap cache or the network. In edit mode the row shows a select
 * box and a tap toggles selection; otherwise the row shows an action button that opens the album
 * or adds it to the shelf. addToBookshelf runs an AlbumReportThread over the whole list behind a
 * cancellable progress dialog. setPresenter must be called before any action button is tapped,
 * because the click handler dereferences presenter without a null check.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.PrivacyDialogTracker;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.CloudPresenter;

import app.cloud.AlbumReportThread;
import app.voice.cache.VoiceCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BookAlbumAdapter extends CloudListAdapter<Album> {
    /**
     * Held weakly, so the adapter does not keep the fragment reachable by itself.
     */
    private WeakReference<CloudFragment> fragmentRef;
    /**
     * The most recently started add task; the progress dialog's cancel listener reads this field
     * only when the user cancels.
     */
    private AlbumReportThread downloadTask;
    private CloudPresenter presenter;

    public BookAlbumAdapter(Context context, CloudFragment fragment) {
        super(context);
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected void addToBookshelf(CloudFragment.OnDownloadStatusListener listener) {
        // The dialog is shown before the task is created. Its cancel callback reads downloadTask
        // when it fires, so a cancel that comes before the assignment below finds null and does
        // nothing.
        APP.showProgressDialog(APP.getString(R.string.cloud_ralrario_add_bookshelf),
                new APP.DialogCancelListener() {
                    @Override
                    public void onCancel(Object obj) {
                        if (downloadTask != null) {
                            downloadTask.cancel();
                        }
                    }
                }, null);
        // The entire dataList is handed to the thread; which items it acts on is decided there,
        // not here.
        downloadTask = new AlbumReportThread(listener, dataList);
        downloadTask.start();


    }

    public void release() {

    }

    @Override
    protected void bindItem(CloudListAdapter<Album>.ViewHolder holder, final Album album) {
        // Once an album is flagged as on the shelf, the database is not queried again. Only albums
        // still flagged false are looked up on each bind, and a hit is cached in the flag.
        if (!album.mIsInBookShelf) {
            if (DBAdapter.getInstance().queryBookID(album.id, album.type) != null) {
                album.mIsInBookShelf = true;

                holder.actionView.setText(APP.getString(R.string.plugin_open));
                holder.actionView.setBackgroundResource(R.drawable.shape_item_action_bg_blue);
                holder.actionView.setTextColor(ThemeManager.getInstance().getColor(R.color.font_color_open_action));
            } else {
                album.mIsInBookShelf = false;
                holder.actionView.setText(APP.getString(R.string.add_to_bookshelf));
                holder.actionView.setBackgroundResource(R.drawable.shape_item_action_bg_red);
                holder.actionView.setTextColor(ThemeManager.getInstance().getColor(R.color.common_selected_red_color));
            }
        } else {
            holder.actionView.setText(APP.getString(R.string.plugin_open));
            holder.actionView.setBackgroundResource(R.drawable.shape_item_action_bg_blue);
            holder.actionView.setTextColor(ThemeManager.getInstance().getColor(R.color.font_color_open_action));
        }
        // The static search keyword on CloudPresenter is passed along with the author and name, so
        // the holder gets both the text and the current query.
        holder.setAuthor(album.author, CloudPresenter.keyword);
        String tempBookName = PATH.getBookNameNoQuotation(album.name);
        holder.setName(tempBookName, CloudPresenter.keyword);
        holder.albumTagView.setVisibility(View.VISIBLE);
        // coverPath is the cache key built from the cover URL. The image callbacks below compare
        // against it to tell whether this holder still shows the same album.
        holder.coverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(BookshelfSyncManager.buildCoverUrl(album.type, album.id));
        // Item id, resource id and style are set on the album before it is handed to
        // setExposeEvent, so the exposure event carries them.
        album.setItemId(album.getBookId());
        album.setResId("有声");
        album.setResStyle("cloud_new");
        holder.coverView.setmEventExposeFixY(Util.dipToPixel2(10));
        holder.coverView.setEventListItemWidth(PluginRely.getDisplayWidth());
        holder.coverView.setExposeEvent(album);
        // A missing or recycled cached bitmap counts as a miss and starts a network load; a live
        // one is shown at once.
        Bitmap cover = VolleyLoader.getInstance().getCachedBitmap(holder.coverPath);
        if (BitmapUtil.isRecycled(cover)) {

            VolleyLoader.getInstance().get(BookshelfSyncManager.buildCoverUrl(album.type, album.id), holder.coverPath, new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley error) {
                    // Recycled holders can be rebound to another album before the load finishes.
                    // The key check drops errors for a path this holder no longer shows, so the
                    // default cover only lands on the right row.
                    if (error != null && error.mCacheKey.equals(holder.coverPath)) {
                        Bitmap bitmap = VolleyLoader.getInstance().get(context, R.drawable.cover_default);
                        holder.coverView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    // A recycled bitmap is ignored here, which leaves whatever the view showed
                    // before; the default cover is set only on the error path.
                    if (!BitmapUtil.isRecycled(response.mBitmap)) {
                        if (response.mCacheKey.equals(holder.coverPath)) {
                            holder.coverView.setImageBitmap(response.mBitmap, true);
                        }
                    }
                }
            });
        } else {
            holder.coverView.setImageBitmap(cover);
        }
        // assetsTime is treated as seconds. The long literal makes the multiply long, so a value
        // such as 1,700,000,000 gives 1,700,000,000,000 ms instead of overflowing int.
        date.setTime(album.assetsTime * 1000l);
        String updateTimeString = dateFormat.format(date);
        // In edit mode the action button is hidden and the row shows the shelf marker and the
        // select box instead.
        if (mEditMode) {
            holder.timeView.setText(updateTimeString);


            if (album.mIsInBookShelf) {
                holder.inShelfView.setVisibility(View.VISIBLE);
            } else {
                holder.inShelfView.setVisibility(View.INVISIBLE);
            }

            holder.selectView.setSelected(album.mSelect);
            holder.selectView.setVisibility(View.VISIBLE);

            holder.actionView.setVisibility(View.GONE);


            // The tap toggles selection and updates the select box directly, so no rebind of the
            // list is needed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    toggleSelect(album);
                    holder.selectView.setSelected(album.mSelect);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {

            // On screens at least 720 px wide, the date gets the purchase-time prefix; narrower
            // screens show only the bare date.
            String buyTime = String.format("购买时间：%s", updateTimeString);
            updateTimeString = displayMetrics.widthPixels >= 720 ? buyTime
                    : updateTimeString;
            holder.timeView.setText(updateTimeString);
            holder.inShelfView.setVisibility(View.INVISIBLE);

            holder.selectView.setVisibility(View.INVISIBLE);
            holder.selectView.setSelected(false);


            holder.actionView.setVisibility(View.VISIBLE);
            holder.actionView.setTag(album);

            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // The item click listener is notified first, whichever branch runs after it.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v);
                    }
                    // This reads the in-memory flag, which bindItem or an earlier tap has already
                    // set, so no database query happens on click.
                    if (album.mIsInBookShelf) {

                        presenter.playAlbum(album.type, album.id);
                        PrivacyDialogTracker.trackBookshelfClick("打开", album.id + "", "button", "有声");
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("page_type", "my_book");
                        map.put("page_name", "我的书籍");
                        map.put("page_key", "");
                        map.put("cli_res_type", "read");
                        map.put("cli_res_name", album.getBookName());
                        map.put("cli_res_id", album.getBookId());
                        // The position comes from a tag stored on itemView under
                        // cloud_item_position. If no tag was stored, String.valueOf turns it into
                        // the text "null".
                        map.put("cli_res_pos", String.valueOf(holder.itemView.getTag(R.id.cloud_item_position)));
                        map.put("block_type", "tab");
                        map.put("block_name", "有声");
                        map.put("block_id", "");
                        map.put("block_pos", "2");
                        BEvent.clickEvent(map, true, null);
                    } else {
                        // When the view's sort type is 2, the album is re-sorted before it is
                        // inserted.
                        if (presenter.getView().mSortType == 2) {
                            resortItem(album);
                        }
                        final HashMap<String, String> map = new HashMap<>();
                        map.put("albumId", String.valueOf(album.id));
                        map.put("albumName", album.name);
                        map.put("player", album.author);
                        // The album is inserted into the local shelf from a params map built from
                        // its id, name and author. The flag is then set so later binds and taps
                        // treat it as shelved without a database lookup.
                        VoiceCache.insertBookFromParams(album.type, map);
                        album.mIsInBookShelf = true;
                        APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                        // The button is restyled in place to the open state, matching what a
                        // rebind would now produce.
                        holder.actionView.setText(APP.getString(R.string.plugin_open));
                        holder.actionView.setBackgroundResource(R.drawable.shape_item_action_bg_blue);
                        holder.actionView.setTextColor(ThemeManager.getInstance().getColor(R.color.font_color_open_action));
                        PrivacyDialogTracker.trackBookshelfClick("加入书架", album.id + "", "button", "有声");
                        SensorsDataHelper.trackJoinBookshelf(String.valueOf(album.getBookId()), true, "云书架");
                        ArrayMap<String, String> map1 = new ArrayMap<>();
                        map1.put("page_type", "my_book");
                        map1.put("page_name", "我的书籍");
                        map1.put("page_key", "");
                        map1.put("cli_res_type", "join_bookshelf");
                        map1.put("cli_res_name", album.getBookName());
                        map1.put("cli_res_id", album.getBookId());
                        map1.put("cli_res_pos", String.valueOf(holder.itemView.getTag(R.id.cloud_item_position)));
                        map1.put("block_type", "tab");
                        map1.put("block_name", "有声");
                        map1.put("block_id", "");
                        map1.put("block_pos", "2");
                        BEvent.clickEvent(map1, true, null);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });


            // Outside edit mode, tapping the row body only notifies itemClickListener; opening and
            // adding happen only through the action button.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v);
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    public void setPresenter(CloudPresenter presenter) {
        this.presenter = presenter;
    }
}
