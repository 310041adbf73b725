/*
 * Supplies the rows of a list-style bookshelf to a RecyclerView: an optional leading video or top
 * ad, the books held by BookshelfSyncManager, an optional ad at position 4, and a trailing
 * add-book row. getItemCount, getItemViewType and toDataIndex each rebuild this layout from the
 * same live checks (isAdShown and the video flag), so they only agree while those checks return
 * the same answers. Edit mode and the set of selected books live in ShelfItemManager; book rows
 * read them while binding and change them through long press, check box and click handlers. Ad
 * views are built in createAdView whenever an ad holder is created, and the latest one per slot is
 * kept for the getters.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.ad.help.VideoBookShelfMgr;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.view.ListShelfVideoView;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BitmapUtil;
import app.privilege.TtsFreeDurationManager;

public class AdapterRecyclerList extends RecyclerView.Adapter {
    /**
     * Host fragment that receives add-book clicks and long-press edit requests; it must be set
     * through setFragment before such rows are clicked.
     */
    protected BaseFAVFragment fragment;
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_AD_TOP = 2;
    public static final int TYPE_AD_FIFTH = 3;
    public static final int TYPE_ADD = 4;
    public static final int TYPE_VIDEO = 5;
    private Context context;
    /**
     * Refreshed only while binding a book row, and it is true only for Edit_Normal, not for the
     * drag mode that isEditMode also accepts.
     */
    private boolean inEditMode = false;
    /**
     * Last ad view created for the top slot. It is null until an ad holder is created and the
     * proxy returned a view.
     */
    private IAdView topAdView;
    private IAdView fifthAdView;
    private AdProxy adProxy;
    private ShelfItemClickListener itemClickListener;

    public IAdView getTopAdView() {
        return topAdView;
    }

    public IAdView getFifthAdView() {
        return fifthAdView;
    }

    /**
     * The id is the position itself, so ids follow positions rather than books when the list
     * changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        int size = BookshelfSyncManager.getInstance().getAllBooks().size();
        if (isAdShown("LISTSHELFBOOK")||VideoBookShelfMgr.isShowVideoBookShel()) {
            size++;
        }
        // The fifth-ad row is counted only when the running total, leading slot included, is
        // already at least 4. For example, 3 books plus the top ad give 4, the fifth ad makes 5
        // and the add row makes 6: ad at 0, books at 1–3, fifth ad at 4 and the add row at 5.
        if (size >= 4) {
            if (isAdShown("LISTSHELFBOOK_5")) {
                size++;
            }
        }
        // 添加按钮
        size++;
        return size;
    }

    /**
     * Checks run in order: video at 0 wins, then the top ad at 0, then the fifth ad at 4, then the
     * last position is the add row. Everything else is rendered as a book.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && VideoBookShelfMgr.isShowVideoBookShel()) {
            return TYPE_VIDEO;
        } else if (position == 0 && isAdShown("LISTSHELFBOOK")) {
            return TYPE_AD_TOP;
        } else if (position == 4 && isAdShown("LISTSHELFBOOK_5")) {
            return TYPE_AD_FIFTH;
        } else if (position == getItemCount() - 1) {
            return TYPE_ADD;
        } else {
            return TYPE_BOOK;
        }
    }

    public void setFragment(BaseFAVFragment fragment) {
        this.fragment = fragment;
    }

    public AdapterRecyclerList(Context context) {
        this.context = context;
        adProxy = AdUtil.getAdProxy();
    }

    public void setItemClickListener(ShelfItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The default label sits above TYPE_ADD, but Java still sends TYPE_ADD and TYPE_VIDEO to
        // their own cases; only unknown types fall through to the book layout. Book and add rows
        // are inflated with the application context.
        switch (viewType) {
            case TYPE_AD_TOP:
                viewHolder = new ADViewHolder(createAdView("LISTSHELFBOOK", "bookshelf_1"));
                break;
            case TYPE_AD_FIFTH:
                viewHolder = new ADViewHolder(createAdView("LISTSHELFBOOK_5", "bookshelf_5"));
                break;
            case TYPE_BOOK:
            default:
                View view = LayoutInflater.from(APP.getAppContext()).inflate(R.layout.item_bookself_recycler, parent, false);
                viewHolder = new RecyclerViewHolder(view);
                break;
            case TYPE_ADD:
                view = LayoutInflater.from(APP.getAppContext()).inflate(R.layout.item_bookself_plus, parent, false);
                viewHolder = new RecyclerViewHolder(view);
                break;
            case TYPE_VIDEO:
                ListShelfVideoView videoView = VideoBookShelfMgr.getListShelfVideo(APP.getAppContext());
                viewHolder = new VideoViewHolder(videoView);
                break;
        }
        return viewHolder;
    }

    /**
     * Builds the view for an ad slot. When the proxy returns no ad view, an empty placeholder View
     * is used so the holder still has an item view.
     */
    private View createAdView(String pos, String adPos) {
        View adView;
        AdProxy adProxy = this.adProxy;
        IAdView adViewMonthFee = adProxy.getAdView(context, pos);
        if (adViewMonthFee != null) {
            // 设置书架广告参数
            Bundle args = new Bundle();
            // Passes the shelf ad key (bookshelf_1 or bookshelf_5) to the ad view through
            // transact, then starts loading.
            args.putString("transact_command", "shelf_set_params");
            args.putString("param_ad_key", adPos);
            adViewMonthFee.transact(args, null);
            adViewMonthFee.loadAd();
            // Only the most recent view per slot is kept, so a later holder creation for the same
            // slot replaces the reference returned by the getters.
            if(TextUtils.equals("LISTSHELFBOOK",pos)){
                topAdView = adViewMonthFee;
            }else if(TextUtils.equals("LISTSHELFBOOK_5",pos)){
                fifthAdView = adViewMonthFee;
            }
            adView = (View) adViewMonthFee;
        } else {
            adView = new View(context);
        }
        return adView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            // Ad rows need no binding; their content was set up when the holder was created.
            case TYPE_AD_TOP:

                break;
            case TYPE_AD_FIFTH:
                break;
            case TYPE_ADD:
                // In edit mode the add row is hidden but still counted in getItemCount.
                if (isEditMode()) {
                    holder.itemView.setVisibility(View.GONE);
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                    // Both the plus button and the whole row log the same event and forward to the
                    // fragment's add-books handler.
                    holder.itemView.findViewById(R.id.ib_plus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            BehaviorLogger.logEvent("add_book", "添加书籍", true);
                            onAddBookClick();
                            // 神策点击事件埋点
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            BehaviorLogger.logEvent("add_book", "添加书籍", true);
                            onAddBookClick();
                            // 神策点击事件埋点
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
                break;
            case TYPE_BOOK:
                RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
                // Skips binding when the holder has no cover view, for example a holder built from
                // the add-row layout.
                if(viewHolder==null || viewHolder.cover==null){
                    return ;
                }
                final RecyclerViewHolder holder1 = viewHolder;
                holder1.itemView.setVisibility(View.VISIBLE);
                viewHolder.cover.setFolder(false);
                final BookShelfBook book = getBookItem(position);
                BookSHUtil.shelfEnabled = false;
                viewHolder.title.setText(book.bookName);
                // Drops the listener from a recycled holder before setChecked runs below.
                // Otherwise the old listener, still tied to a different book, would fire and
                // change that book's selection.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                String tempText = "";
                if (PluginRely.isDebuggable()) {
                    PluginRely.logI("听书章节", "adapter=bookholder.mCurChapIndex=" + book.lastChapterIndex);
                    PluginRely.logI("听书章节", "adapter=bookholder.mTotalChapCount=" + book.readProgress);
                }
                // readProgress is used as the total chapter count and lastChapterIndex (the stored
                // current chapter) as the current chapter. For example, total 50 and current 20 gives "30 of 50". If either is 0,
                // the default text is shown.
                if (book.lastChapterIndex > 0 && book.readProgress > 0) {
                    // When the current chapter equals the total, the finished text with the total
                    // count is shown; the flag picks between "finished" and "finished latest
                    // chapter".
                    if (book.readProgress - book.lastChapterIndex == 0) {
                        if (book.downloadType == 1
                                || book.lastChapterIndex > 0) {
                            tempText = (book.isFlagged() ? "已读完" : "已读完最新章节") + "・"
                                    + String.format(APP.getString(R.string.book_shelf_read_progress_total), book.readProgress);
                        } else {
                            tempText = "未开始阅读";
                        }

                    } else {
                        // Outside variant test2, the remaining and total counts go into
                        // book_shelf_read_progress. In test2, total 250 with current 100 leaves
                        // 150, which is over 100, so the text names chapter 100; total 120 with
                        // current 100 shows 20 chapters unread.
                        if(!ABTestUtil.isContinueReadButtonMatch("test2")){
                            tempText = String.format(APP.getString(R.string.book_shelf_read_progress),
                                    book.readProgress - book.lastChapterIndex, book.readProgress);

                        }else{
                            if(book.readProgress - book.lastChapterIndex > 100){
                                tempText = "读到第" + book.lastChapterIndex + "章";
                            }else{
                                tempText = "剩" + (book.readProgress - book.lastChapterIndex) + "章未读";
                            }
                        }
                        // Non-local books get a status suffix: completed when isFlagged, ongoing
                        // otherwise.
                        if(!book.isLocal()){
                            tempText = tempText + "・" + (book.isFlagged() ? "已完结" : "连载中");
                        }
                    }
                } else {
                    tempText = APP.getString(R.string.book_chap_default);
                }
                holder1.progress.setText(tempText);
                // Only Edit_Normal shows the check box. In every other mode it is hidden.
                inEditMode = ShelfItemManager.getInstance().getMode() == ShelfMode.Edit_Normal;
                if (inEditMode) {
                    holder1.checkBox.setVisibility(View.VISIBLE);
                    // Selection is keyed by lastReadTime; onBookChecked uses the same key when
                    // adding and removing.
                    if (ShelfItemManager.getInstance().containsId(book.lastReadTime)) {
                        holder1.checkBox.setChecked(true);
                    } else {
                        holder1.checkBox.setChecked(false);
                    }
                } else {
                    holder1.checkBox.setVisibility(View.GONE);
                }
                if(book!=null){
                    // Analytics use toBookIndex, which subtracts only the top ad and the fifth ad,
                    // not the video row.
                    book.fillEventInfo("book", toBookIndex(position), "列表样式", "书架");
                    holder1.cover.setExposeEvent(book);
                    holder1.cover.reset();
                    holder1.cover.addBookIfRoom(book);
                    String coverPath = PATH.getBookCoverPath(book.uuid);
                    String coverThumbPathAlias = book.bookAlias;
                    // For type 12 books whose alias equals the cover path, an empty alias is
                    // passed to bindBook as the thumbnail path.
                    if (book.bookType == 12 && coverPath.equals(book.bookAlias)) {
                        coverThumbPathAlias = "";
                    }
                    holder1.cover.bindBook(context, 10, BitmapUtil.getDefaultCoverRes(book.bookType), coverThumbPathAlias, book.isTop,
                            false, book.isLocked, book.isChecked);
                    holder1.cover.setVisibility(View.VISIBLE);
                    // Type 13 covers are made invisible in edit mode and visible again in normal
                    // mode.
                    if (isEditMode()) {
                        if (book.bookType == 13) {
                            holder1.cover.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder1.cover.setImageStatus(BookImageView.ImageStatus.Normal);
                        if (book.bookType == 13) {
                            holder1.cover.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // A long press asks the fragment to enter Edit_Normal and puts this book into the
                // selection.
                holder1.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        holder1.cover.setImageStatus(BookImageView.ImageStatus.Normal);
                        fragment.onShelfItemClick(ShelfMode.Edit_Normal, holder1.cover, null);
                        ShelfItemManager.getInstance().addItem(book);
                        SensorsDataHelper.trackClickPage("bookshelf_click", "书架", "选择书籍");
                        // Returning false leaves the long press unconsumed, so the view's click
                        // handling can still run when the press is released.
                        return false;
                    }
                });
                holder1.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                        onBookChecked(isChecked, book, holder1);
                        // 神策点击事件埋点
                        SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                    }
                });
                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // In edit mode a click toggles the check box, which fires the listener
                        // above, so selection changes still go through onBookChecked.
                        if (isEditMode()) {
                            CheckBox checkBox = holder1.checkBox;
                            if (checkBox != null) {
                                boolean b = checkBox.isChecked();
                                holder1.checkBox.setChecked(!b);
                            }
                        }
                        BookImageView view1 = (BookImageView) v.findViewById(R.id.iv_bookself);
                        if (itemClickListener != null) {
                            // The listener always receives the cover view with 0 as the second
                            // argument, whatever the row's position.
                            itemClickListener.onItemClick(view1, 0);
                        }
                        // 神策点击事件埋点
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                break;
            case TYPE_VIDEO:
                // The video row plays only outside edit mode and is switched off again on the next
                // bind after entering edit mode.
                if (holder.itemView instanceof ListShelfVideoView) {
                    ((ListShelfVideoView) holder.itemView).setVideoEnabled(!isEditMode());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Clamps the mapped index into the book list, so a position past the last book resolves to the
     * last book and a negative index resolves to the first.
     */
    private BookShelfBook getBookItem(int position) {
        int index = toDataIndex(position);
        if (index < 0) {
            index = 0;
        }
        if (index >= BookshelfSyncManager.getInstance().getAllBooks().size()) {
            index = BookshelfSyncManager.getInstance().getAllBooks().size() - 1;
        }
        BookShelfBook book = BookshelfSyncManager.getInstance().getAllBooks().get(index);
        return book;
    }

    /**
     * Maps an adapter position to a book index. Up to position 4 only the leading slot is
     * subtracted. Beyond it, the leading slot and the fifth ad are subtracted. Example: both ads shown,
     * position 6 gives book 4.
     */
    private int toDataIndex(int position) {
        int offset = 0;
        if (position <= 4) {
            if (isAdShown("LISTSHELFBOOK")||VideoBookShelfMgr.isShowVideoBookShel())
                offset += 1;
        } else {
            if (isAdShown("LISTSHELFBOOK")||VideoBookShelfMgr.isShowVideoBookShel())
                offset += 1;
            if (isAdShown("LISTSHELFBOOK_5"))
                offset += 1;
        }
        return position - offset;
    }

    /**
     * Index used for event reporting. With both ads shown, position 6 gives 4. With only the video
     * shown, position 1 stays 1, because the video row is not subtracted here.
     */
    private int toBookIndex(int position) {
        int index = position;
        if (position > 0) {
            if (isAdShown("LISTSHELFBOOK"))
                index = index - 1;
        }

        if (position > 4) {
            if (isAdShown("LISTSHELFBOOK_5"))
                index = index - 1;
        }
        return index;
    }

    /**
     * Covers both edit modes, normal selection and Eidt_Drag.
     */
    private boolean isEditMode() {
        return ShelfItemManager.getInstance().getMode() == ShelfMode.Edit_Normal
                || ShelfItemManager.getInstance().getMode() == ShelfMode.Eidt_Drag;
    }

    /**
     * An ad slot counts as shown only when the proxy enables it and the user is neither VIP nor
     * privileged. The same check drives both the counts and the row types.
     */
    private boolean isAdShown(String position) {
        boolean isVip = TtsFreeDurationManager.getInstance().isVipOrPrivileged(false);
        return AdUtil.isShowAd(adProxy, position) && !isVip;
    }

    private void onAddBookClick() {
        fragment.onAddMoreBooksClick();
    }

    /**
     * Applies a check-box change to the shared selection. Type 13 rows are hidden when checked in
     * edit mode instead of being selected. Unchecking removes the book by its lastReadTime key if
     * it is present.
     */
    private void onBookChecked(boolean isChecked, BookShelfBook book,
                               RecyclerViewHolder holder) {
        if (isChecked) {
            if (isEditMode()) {
                if (book.bookType == 13) {
                    holder.itemView.setVisibility(View.INVISIBLE);
                } else if (ShelfItemManager.getInstance().addItem(book)) {
                    SensorsDataHelper.trackClickPage("bookshelf_click", "书架", "选择书籍");
                    if (!ShelfItemManager.getInstance().containsId(book.lastReadTime)) {// 避免重复添加
                        ShelfItemManager.getInstance().addItem(book);
                    }
                }
            } else {
                if (book.bookType == 13) {
                    holder.itemView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (ShelfItemManager.getInstance().containsId(book.lastReadTime)) {
                ShelfItemManager.getInstance().removeById(book.lastReadTime);
            }
        }
    }

    /**
     * Holder shared by book rows and the add row; on the add layout the book fields may be null,
     * which the book binding checks for.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public RecyclerBookImageView cover;
        public TextView title;
        public TextView progress;
        public CheckBox checkBox;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_bookself);
            title = itemView.findViewById(R.id.tv_bookshelf_title);
            progress = itemView.findViewById(R.id.tv_bookshelf_progress);
            checkBox = itemView.findViewById(R.id.cb_book);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public VideoViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ADViewHolder extends RecyclerView.ViewHolder {
        public ADViewHolder(View itemView) {
            super(itemView);
        }
    }
}
