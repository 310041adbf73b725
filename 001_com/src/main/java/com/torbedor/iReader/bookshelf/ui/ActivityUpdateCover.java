/*
 * Lets the user choose a cover for the book whose path arrives in the "BookPath" intent extra. The
 * screen shows a two-item grid with a default cover and a custom cover. It marks the item whose
 * key or path matches coverPathTemp as selected, and a tap writes the chosen cover path into the
 * book's database record. Choosing the custom item opens an album picker plugin with a target file
 * path. The result comes back through onActivityResult, which rereads the book, or through the
 * cover-update broadcast receiver's onSuccess. The receiver is registered in onCreate and
 * unregistered in finish, and initData runs from onAttachedToWindow to fill coverPathTemp and
 * bookNameTemp before the grid binds.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.receiver.UpdateCoverReceiver;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.SelectedView;

import app.eyecare.PermissionUtils;

import java.util.ArrayList;

/**
 * 封面替换
 */
public class ActivityUpdateCover extends ActivityBase implements UpdateCoverReceiver.OnCoverUpdateListener {
    /**
     * One grid entry: a type constant, the image path it shows, a title and a text color for
     * SelectedView.setFont.
     */
    private class CoverItem {
        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_FILE = 1;
        public static final int TYPE_CUSTOM = 2;
        private final String suffix = "1";

        private int type;
        private String key, path;
        private String title;
        private int color;

        public CoverItem(int type, String path, String title, int color) {
            this.type = type;
            this.path = path;
            this.title = title;
            this.color = color;
            // The key is the decimal hash of title plus "1", so it may be negative (for example
            // "-12345"), or just "1" when the title is null; applyCover uses it as a directory and
            // file-name segment under the cover directory.
            key = String.valueOf(title != null ? (title + suffix).hashCode() : suffix);
        }

        /**
         * A substring match on the key makes any file stored under that key's folder, such as a
         * timestamped custom pick, count as this item, while equality covers the default file;
         * coverPath must not be null because contains is called on it.
         */
        private boolean matches(String coverPath) {
            return coverPath.contains(key) || coverPath.equals(path);
        }
    }

    /**
     * Serves a fixed array of items; a null array yields an empty grid.
     */
    private class CoverAdapter extends BaseAdapter {
        private CoverItem[] items;

        private CoverAdapter(CoverItem[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new view gets a fresh ViewHolder, while a recycled one reuses the holder kept in
            // its tag; applyCover later reads this tag to find which item was tapped.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.book_cover_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.Cover_name);
                holder.imageView = (SelectedView) convertView.findViewById(R.id.Cover_item_image);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            convertView.setTag(holder);

            // The item is reassigned on every call because a recycled view may have shown a
            // different position.
            holder.item = (CoverItem) getItem(position);
            bindView(holder);

            return convertView;
        }

        /**
         * Default items load their file at the size of the cover_default_new drawable and draw the
         * book name only when that bitmap is unusable. File items load at BookImageView size and
         * always draw the name. The custom item shows the load_more drawable with no text and no
         * default background.
         */
        private void bindView(ViewHolder holder) {
            holder.nameView.setText(holder.item.title);
            Bitmap defaultPic = VolleyLoader.getInstance().get(getApplicationContext(), R.drawable.cover_default_new);
            Bitmap bm = null;
            holder.imageView.enableDrawDefaultBG();
            switch (holder.item.type) {
                case CoverItem.TYPE_DEFAULT:
                    bm = VolleyLoader.getInstance().get(getApplicationContext(), holder.item.path, defaultPic.getWidth(), defaultPic.getHeight());
                    String bookName = BitmapUtil.isBitmapUnusable(bm) ? bookNameTemp : "";
                    holder.imageView.setFont(bookName, holder.item.color);
                    break;
                case CoverItem.TYPE_FILE:
                    bm = VolleyLoader.getInstance().get(getApplicationContext(), holder.item.path, BookImageView.viewWidth, BookImageView.viewHeight);
                    holder.imageView.setFont(bookNameTemp, holder.item.color);
                    break;
                case CoverItem.TYPE_CUSTOM:
                    bm = VolleyLoader.getInstance().get(getApplicationContext(), R.drawable.load_more);
                    holder.imageView.setFont("", holder.item.color);
                    holder.imageView.disableDrawDefaultBG();
                    break;
                default:
                    break;
            }

            // Selection is recomputed on every bind, so a notifyDataSetChanged after coverPathTemp
            // changes is enough to move the highlight.
            if (holder.item.matches(coverPathTemp)) {
                holder.imageView.changeSelectedStatus(true);
            } else {
                holder.imageView.changeSelectedStatus(false);
            }
            holder.imageView.setSrcBitmap(bm);
        }
    }

    private class ViewHolder {
        private SelectedView imageView;
        private TextView nameView;
        private CoverItem item;
    }

    private LayoutInflater inflater;
    private GridView coverGrid;
    private CoverAdapter coverAdapter;

    // 书的路径
    private String bookPath;

    /**
     * Path of the cover currently applied or pending; it drives the selected state in bindView and
     * is set by initData, applyCover, onActivityResult and onSuccess.
     */
    private String coverPathTemp;

    /**
     * The book's name, converted to a safe file name at the end of initData and appended to cover
     * file names in applyCover.
     */
    private String bookNameTemp;

    private UpdateCoverReceiver updateCoverReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Trace calls wrap the body in start/end pairs keyed by class and method name.
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityUpdateCover", "onCreate", true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent or extra, bookPath stays null, and registerUpdateReceiver then skips
        // registration.
        if (null != intent)
            bookPath = intent.getStringExtra("BookPath");
        inflater = LayoutInflater.from(getApplicationContext());
        setContentView(R.layout.book_cover_update);
        coverGrid = (GridView) findViewById(R.id.skin_grid_id);

        registerUpdateReceiver();
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityUpdateCover", "onCreate", false);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.book_cover_update);
    }

    /**
     * Data loading and the click listener are set up here, after setContentView has made coverGrid
     * available; a second attach would rebuild the adapter from the database.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        initData();
        coverGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyCover(view);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    /**
     * Nothing happens if the book record cannot be found, so no cover is written for an unknown
     * path.
     */
    private void applyCover(View v) {
        BookItem book = DBAdapter.getInstance().queryBook(bookPath);
        if (book == null) {
            return;
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        // The custom choice only proceeds with storage permission. It clears the key's folder and
        // points coverPathTemp at key/<millis><name> inside it. It asks the album plugin for at
        // most one picture saved to that path, and then returns without touching the database.
        if (holder.item.type == CoverItem.TYPE_CUSTOM) {
            if (PermissionUtils.checkStoragePermission(this)) {
                BehaviorTracker.trackEvent("custom", "");
                Bundle bundle = new Bundle();
                ArrayList<String> arrayList = new ArrayList<>();
                bundle.putStringArrayList("insert_result", arrayList);
                bundle.putInt("key_from_type", 1);
                bundle.putInt("key_max_num", 1);
                // Recreating the folder leaves at most one custom image under the key, so a
                // substring match on the key finds only the latest pick.
                FILE.delAndCreateNew(PATH.getCoverDir() + holder.item.key);
                coverPathTemp = PATH.getCoverDir() + holder.item.key + "/" + System.currentTimeMillis() + bookNameTemp;
                bundle.putString("key_cover_path", coverPathTemp);
                PluginRely.startActivityOrFragmentForResult(this, "plugin://pluginwebdiff_bookstore3/AlbumFragment", bundle, 0, false);
                Util.overridePendingTransition(this, R.anim.pop_in_bottom, R.anim.slide_out_bottom);
            }
            return;
        }
        coverPathTemp = holder.item.path;
        // The default cover is resolved the same way as in initData: type 26 and any type 27 or
        // above use the downloaded icon for mPicUrl, other types use the local cover file, and a
        // missing file falls back to the icon path for the URL built from type and book ID.
        if (holder.item.type == CoverItem.TYPE_DEFAULT) {
            if (book.mType == 26) {
                book.mCoverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(book.mPicUrl);
            } else if (book.mType >= 27) {
                book.mCoverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(book.mPicUrl);
            } else {
                book.mCoverPath = PATH.getBookCoverPath(bookPath);
            }

            if (!FILE.isExist(book.mCoverPath)) {
                // 本地封面不存在时使用网络封面地址
                book.mCoverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(BookshelfSyncManager.buildCoverUrl(book.mType, book.mBookID));
            }

        } else {
            // Other items are cached as coverDir + key + name. When that file is absent, the
            // bitmap the view currently draws is saved there and added to the loader cache, so the
            // stored cover matches what the user saw.
            String cacheFile = PATH.getCoverDir() + holder.item.key + bookNameTemp;
            if (!FILE.isExist(cacheFile)) {
                Bitmap cacheBitmap = holder.imageView.getDrawBitmap();
                BitmapUtil.saveBitmap(cacheBitmap, cacheFile);
                VolleyLoader.getInstance().addCache(cacheFile, cacheBitmap);
            }
            if (book != null)
                book.mCoverPath = cacheFile;
        }

        if (book != null) {
            BehaviorTracker.trackEvent("cover", book.mCoverPath);
        }
        // The record is written before the refresh, so the grid reflects the same coverPathTemp
        // that was just stored.
        DBAdapter.getInstance().updateBook(book);
        coverAdapter.notifyDataSetChanged();
    }

    /**
     * 注册接收封面更新的Receiver
     */
    private void registerUpdateReceiver() {
        // Registration is skipped for an empty book path, and any exception is dropped so the
        // screen still opens without live cover updates.
        try {
            if (!TextUtils.isEmpty(bookPath)) {
                updateCoverReceiver = new UpdateCoverReceiver(this, bookPath);
                updateCoverReceiver.setOnCoverUpdateListener(this);
                IntentFilter filter = new IntentFilter("action_bookshelf_update_cover");
                registerReceiver(updateCoverReceiver, filter);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clearing the field after unregistering makes repeated calls do nothing.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (null != updateCoverReceiver) {
                unregisterReceiver(updateCoverReceiver);
                updateCoverReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
        unregisterUpdateReceiver();
    }

    /**
     * coverPathTemp starts as the stored cover path, or the computed default path when none is
     * stored, so an unchanged book shows the default item as selected.
     */
    private void initData() {
        BookItem book = DBAdapter.getInstance().queryBook(bookPath);
        if (book == null) {
            return;
        }
        String srcPath = book.mCoverPath;
        String defaultPath = "";
        // Type 12 books get an empty default path and skip the file-existence fallback.
        if (book.mType == 12) {
            defaultPath = "";
        } else {
            if (book.mType == 26) {
                defaultPath = FileDownloadConfig.getDownloadFullIconPathHashCode(book.mPicUrl);
            } else if (book.mType >= 27) {
                defaultPath = FileDownloadConfig.getDownloadFullIconPathHashCode(book.mPicUrl);
            } else {
                defaultPath = PATH.getBookCoverPath(bookPath);
            }

            if (!FILE.isExist(defaultPath)) // 默认封面文件不存在时使用网络封面地址
                defaultPath = FileDownloadConfig.getDownloadFullIconPathHashCode(BookshelfSyncManager.buildCoverUrl(book.mType, book.mBookID));
        }
        // 未有修改时默认显示
        coverPathTemp = srcPath == null ? defaultPath : srcPath;
        // The raw name is kept here and only made file-name safe at the end of this method.
        bookNameTemp = book != null ? book.mName : "";
        // The grid always has exactly these two entries; the custom item's path is never loaded,
        // because bindView uses a drawable for that type, and its color has alpha 0xA6 (166 of
        // 255).
        CoverItem[] items = {
                new CoverItem(CoverItem.TYPE_DEFAULT, defaultPath, "\u9ed8\u8ba4\u5c01\u9762", 0),
                new CoverItem(CoverItem.TYPE_CUSTOM, "coustom", "\u81ea\u5b9a\u4e49", 0xA6222222),
        };
        coverAdapter = new CoverAdapter(items);
        coverGrid.setAdapter(coverAdapter);
        bookNameTemp = StringUtil.toSafeFileName(bookNameTemp);
    }

    /**
     * Request and result codes are ignored. The book is reread so the highlight follows whatever
     * cover the picker stored, and a null or empty path becomes "" so matches never sees null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BookItem book = DBAdapter.getInstance().queryBook(bookPath);
        if (book != null) {
            coverPathTemp = StringUtil.isEmpty(book.mCoverPath) ? "" : book.mCoverPath;
            if (coverAdapter != null) {
                coverAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityUpdateCover", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityUpdateCover", "onResume", false);
    }

    ///////////////////发送广播后，返回url的回调方法//////////////////////////////
    @Override
    public void onSuccess(String url) {
        // Called by UpdateCoverReceiver with the new cover URL; the grid is refreshed only once
        // the adapter exists.
        coverPathTemp = url;
        if (coverAdapter != null) {
            coverAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityUpdateCover", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityUpdateCover", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityUpdateCover", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityUpdateCover", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the start trace is recorded here before delegating.
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityUpdateCover", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
