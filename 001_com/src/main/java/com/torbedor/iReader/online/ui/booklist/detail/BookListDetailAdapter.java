/*
 * Binds the books of one book list to list rows, in one of two modes fixed at construction: an
 * edit mode, where each introduction is shown as text or as an input field and a row control
 * removes the book after confirmation, and a read mode with a collapsible introduction and
 * add-to-shelf and add-to-booklist actions. getView reuses row views through ViewHolder, fills the
 * texts, applies the mode, loads the cover asynchronously and binds click listeners last. A
 * successful delete request hands the book to mDeleteHandler, which removes it from items and asks
 * a hosting ActivityDetailEdit to refresh. Each book's temp state is written while the user types,
 * read on rebinding, and cleared by a posted task after every notifyDataSetChanged.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.OnHttpsEventListener;

import app.callalor.JsBridgeActions;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 书单详情页面的适配器
 */
public class BookListDetailAdapter extends BaseBeanAdapter {

    /**
     * 13 dp converted to pixels once, when the class loads, using the application context's
     * density.
     */
    private static final int ITEM_PADDING = Util.dipToPixel2(APP.getAppContext(), 13);
    /**
     * The only message code mDeleteHandler acts on; messages with any other what are ignored.
     */
    private static final int MSG_DELETE_BOOK = 0;
    private ProgressDialogHelper mProgressDialog;
    /**
     * Set through setBookListType; a value of 1 hides the referee line in getView, and any other
     * value fills it.
     */
    private int mBookListType;
    private float mDensity;

    /**
     * Edit sub-state, read only in edit mode: STATUS_NORMAR shows the introduction as text, and
     * any other value shows the input field. notifyDataSetChanged refreshes it from a hosting
     * ActivityDetailEdit.
     */
    public ActivityDetailEdit.Status mStatus = ActivityDetailEdit.Status.STATUS_NORMAR;
    private Activity mActivity;
    private CoverFragmentManager mFragmentManager;
    /**
     * Fixed for the adapter's life, so every row takes the same branch in getView and
     * bindListeners.
     */
    private boolean mEditable;//是否是编辑模式
    /**
     * When true, getView copies a book's pending temp introduction into mBookIntruduce before
     * binding, so the edit stays on the bean after the temp state is cleared.
     */
    private boolean mUseTempIntroduce;

    /**
     * Created without a Looper argument, so it runs on the Looper of the thread that builds the
     * adapter; the change to items happens there rather than on the request callback's thread.
     */
    private Handler mDeleteHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DELETE_BOOK) {
                // Removal is by object rather than by the position in arg1, so the right entry
                // goes even if rows shifted since the row was bound.
                BeanDetailBook book = (BeanDetailBook) msg.obj;
                items.remove(book);
                APP.showToast(APP.getString(R.string.delete_bookNote_SUCC));
                // Only an ActivityDetailEdit host gets the changed flags and a refresh; other
                // hosts see only the toast.
                if (mActivity != null && mActivity instanceof ActivityDetailEdit) {
                    ActivityDetailEdit.dataChanged = true;
                    ActivityDetailEdit.addBookDone = true;
                    ((ActivityDetailEdit) mActivity).refreshAdapter();
                }

                // Drops the id from the shared map of added books, so the book no longer counts as
                // added.
                if (book != null)
                    PluginUtil.booklistAddedMap.remove(book.mBookId);
            }
        }
    };

    /**
     * booklistId goes to the base adapter; deleteBook later sends mListId as the list whose entry
     * is removed.
     */
    public BookListDetailAdapter(CoverFragmentManager fragmentManager, ArrayList<AbsBeanDetail> list, Activity act, boolean editable, String booklistId) {
        super(act, list, booklistId);
        mFragmentManager = fragmentManager;
        mActivity = act;
        mEditable = editable;
        mDensity = APP.getAppContext().getResources().getDisplayMetrics().density;
        // One dialog per adapter: addToShelf shows it and its request callback dismisses it.
        mProgressDialog = new ProgressDialogHelper(mActivity);
    }

    /**
     * Logs the click with page "1", then opens the add-to-booklist dialog with a one-element id
     * array: the ISBN id for ISBN books, otherwise mBookId.
     */
    private void addToBooklist(BeanDetailBook bookDetail) {

        /******  item-- 添加至收藏夹 BEGIN ******/
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page", "1");
        BEvent.event("bklistPlus_click", map);
        /******  item-- 添加至收藏夹 END ******/
        if (bookDetail.isISBN()) {
            String isbn = bookDetail.getISBNId();
            APP.showAdd2BookListDialog(new String[]{isbn}, null);
        } else {
            String id = String.valueOf(bookDetail.mBookId);
            APP.showAdd2BookListDialog(new String[]{id}, null);
        }
    }

    /**
     * Logs the event, shows the processing dialog and sends the add request; the result is handled
     * in the listener below.
     */
    private void addToShelf(BeanDetailBook bookDetail) {

        /******  item-- 添加至书架 BEGIN ******/
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page", String.valueOf(1));
        BEvent.event("bkshelfAdding", map);
        /******  item-- 添加至书架 END ******/

        mProgressDialog.showDialog(APP.getAppContext().getResources().getString(R.string.bksh_dialog_processing), null);
        BookListRequest request = new BookListRequest();
        request.addBookToShelf(bookDetail.mBookId, new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object arg3) {
                // Event 0 is handled as a failure and event 5 as a received response; other events
                // leave the dialog showing.
                switch (event) {
                    case 0:
                        APP.showToast(APP.getString(R.string.booklist_detail_add_shelf_fail));
                        mProgressDialog.dismissDialog();
                        break;

                    case 5:
                        // Dismissed before parsing, so the dialog closes even when the body fails
                        // to parse; a null body closes it with no toast.
                        mProgressDialog.dismissDialog();
                        if (arg3 != null) {
                            try {
                                String result = (String) arg3;
                                JSONObject object = new JSONObject(result);
                                JSONObject command = object.getJSONObject("command");
                                // The server's "command" object is passed on with
                                // jsonClientAddToBookshelfOnly set to true; a missing "command" or
                                // bad JSON ends in the failure toast.
                                command.put("jsonClientAddToBookshelfOnly", true);
                                JsBridgeActions.downloadStateHandler.downloadBookWithOptions(command, false, false, false);
                            } catch (Exception e) {
                                APP.showToast(APP.getString(R.string.booklist_detail_add_shelf_fail));
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends a remove request for the book from this list without a progress dialog. Event 0, a
     * null body, or any parse error shows the generic failure toast; a body with code 0 counts as
     * success, and any other code shows the server's "msg".
     */
    private void deleteBook(final BeanDetailBook book, final int position) {

        BookListRequest request = new BookListRequest();
        // 根据是否是ISBN来确定bookId，为删除书单请求提供相应参数
        String bookId = book.isISBN() ? book.getISBNId() : book.mBookId;
        request.deleteBookFromList(mListId, bookId, new OnHttpsEventListener() {

            @Override
            public void onHttpEvent(int event, Object obj) {

                switch (event) {
                    case 0:
                        APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                        break;

                    case 5:
                        try {
                            if (obj == null) {
                                APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                            } else {
                                String result = (String) obj;
                                JSONObject object = new JSONObject(result);
                                int code = object.getInt("code");
                                if (code == 0) {
                                    // The book travels in a pooled Message, so the list change
                                    // runs on mDeleteHandler's thread and not inside this
                                    // callback.
                                    Message message = Message.obtain();
                                    message.what = MSG_DELETE_BOOK;
                                    message.obj = book;
                                    message.arg1 = position;
                                    mDeleteHandler.sendMessage(message);
                                } else {
                                    // If "msg" is absent, getString throws and the catch below
                                    // shows the generic failure toast.
                                    APP.showToast(object.getString("msg"));
                                }
                            }
                        } catch (Exception e) {
                            APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                        }
                        break;

                    default:
                        break;

                }
            }

        });
    }

    /**
     * 是否为编辑模式
     */
    private boolean isEditMode() {
        return this.mEditable;
    }

    /**
     * 跳转到书籍详情页
     */
    private void openBook(BeanDetailBook book) {

        /******  item-- 书单详情 BEGIN ******/
        ArrayMap<String, String> map = new ArrayMap<>();
        // The event map grows through the method: bklist first, then ISBN or bid for the opened
        // book, then ismine, and is sent as bookView at the end.
        map.put("bklist", mListId);
        /******  item-- 书单详情 END ******/
        if (book.isISBN()) {
            // Inside the edit activity both ISBN and plain books use the FromEdit openers;
            // elsewhere ISBN books use openIsbnBook.
            Activity act = mActivity;
            if (act != null && act instanceof ActivityDetailEdit) {
                BookDetailOpener.openIsbnBookFromEdit(book.mBookId);
            } else
                BookDetailOpener.openIsbnBook(book.mBookId);
            map.put("ISBN", book.mBookId);
        } else {
            Activity act = mActivity;
            if (act != null && act instanceof ActivityDetailEdit) {
                BookDetailOpener.openBookFromEdit(book.mBookId);
            } else {
                // The detail fragment route is taken only with a fragment manager and a
                // localDataSwitch value equal to "Y", ignoring case, with "Y" as the default;
                // otherwise openBookDetail is used.
                String pisData = SPHelper.getInstance().getString("localDataSwitch", "Y");
                if (mFragmentManager != null && "Y".equalsIgnoreCase(pisData)) {
                    try {
                        // The plugin is loaded before the class lookup, so the application class
                        // loader can resolve the fragment class by name.
                        PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_djbookdetail");
                        Class<?> forName = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.bookDetail.ui.fragment.BookDetailFragment");
                        // With an empty id nothing opens and no fallback runs, yet the bookView
                        // event is still sent.
                        if (!StringUtil.isEmpty(book.mBookId)) {
                            Bundle mbundle = new Bundle();
                            // The id goes in under two keys with fixed prefixes, so id "123" gives
                            // key "17B123" and pk "BL123".
                            mbundle.putString("key", "17B" + book.mBookId);
                            mbundle.putString("pk", "BL" + book.mBookId);
                            mFragmentManager.startFragment((BaseFragment) forName.newInstance(), mbundle);
                        }

                    } catch (Throwable e) {
                        // Any failure loading the plugin, class or instance is reported and then
                        // falls back to openBookDetail, so the tap still opens details.
                        CrashHandler.throwCustomCrash(e);
                        BookDetailOpener.openBookDetail(book.mBookId);

                    }
                } else {
                    BookDetailOpener.openBookDetail(book.mBookId);
                }
            }
            map.put("bid", book.mBookId);
        }

        /******  item-- 书单详情 BEGIN ******/
        map.put("ismine", "1");
        BEvent.event("bookView", map);
        /******  item-- 书单详情 END ******/
    }


    /**
     * 确认删除
     */
    private void confirmDelete(final BeanDetailBook book, final int position) {

        // Only footer event 11 starts the request; any other event closes the dialog with nothing
        // deleted.
        APP.showDialog(APP.getString(R.string.remove_book), APP.getString(R.string.file_delete), new IDefaultFooterListener() {
            @Override
            public void onEvent(int event, Object arg2) {
                if (event == 11) {
                    deleteBook(book, position);
                }
            }
        }, null);
    }

    /**
     * Runs on every bind because row views are recycled; each call replaces the listeners a row
     * held for its previous book. Edit mode wires the introduction, likeNumberTv and the cover;
     * read mode wires the whole row, the two add buttons and the expand toggle.
     */
    private void bindListeners(final ViewHolder holder, final BeanDetailBook book, final int position) {
        if (isEditMode()) {
            holder.introduceTv.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View arg0) {
                    // Editing the introduction is delegated to the host, and only an
                    // ActivityDetailEdit host handles it.
                    if (mActivity != null && mActivity instanceof ActivityDetailEdit)
                        ((ActivityDetailEdit) mActivity).editBookIntroduce(book);
                    SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                }
            });
            // In edit mode likeNumberTv is the remove control; getView clears its text and makes
            // it visible.
            holder.likeNumberTv.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View arg0) {
                    confirmDelete(book, position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                }
            });

            holder.coverIv.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View arg0) {
                    openBook(book);
                    SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                }
            });

        } else {
            holder.bookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View arg0) {
                    openBook(book);
                    SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                }
            });
            holder.addToShelfTv.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View arg0) {
                    // The button stays clickable when the book cannot be shelved, but the tap only
                    // logs; getView shows it greyed out.
                    if (book.canAddToShelf()) {
                        addToShelf(book);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                }
            });
            holder.addToBooklistTv.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    addToBooklist(book);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            holder.expandTv.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View arg0) {
                    // The new state is copied to the bean so getView can restore it when this row
                    // is recycled and rebound.
                    holder.introduceTv.toggle();
                    book.mIsExpanded = holder.introduceTv.isExpanded();

                    /******  item-- 详情介绍 BEGIN ******/
                    ArrayMap<String, String> map = new ArrayMap<>();
                    if (book.mIsExpanded) {
                        holder.expandTv.setText(APP.getString(R.string.booklist_detail_up));
                        map.put("tg", "1");
                    } else {
                        holder.expandTv.setText(APP.getString(R.string.booklist_detail_deploy));
                        map.put("tg", "0");
                    }
                    BEvent.event("bklistRecom_click", map);
                    /******  item-- 详情介绍 END ******/

                    SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                }
            });

        }
    }

    /**
     * These three overrides only delegate to the base adapter.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Reuses or builds the row, shows a placeholder cover, fills name, author and referee, applies
     * the edit or read layout, starts the cover load and binds listeners last.
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the list supplies layout params when the row is
            // attached.
            convertView = mInflater.inflate(R.layout.booklist_detail_item, null);
            holder.coverIv = (ImageView) convertView.findViewById(R.id.book_cover_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.book_name_tv);
            holder.authorTv = (TextView) convertView.findViewById(R.id.book_author_tv);
            holder.refereeTv = (TextView) convertView.findViewById(R.id.book_referee_tv);
            holder.likeNumberTv = (TextView) convertView.findViewById(R.id.book_like_number);
            holder.introduceTv = (ExpandableTextView) convertView.findViewById(R.id.book_intruduce_tv);
            holder.expandTv = (TextView) convertView.findViewById(R.id.expand_gather_tv);
            holder.introduceEditText = (ViewEditText) convertView.findViewById(R.id.book_intruduce_etv);
            holder.addToShelfTv = (ViewCenterDrawableTV) convertView.findViewById(R.id.book_add_to_bookshelf_tv);
            holder.addToBooklistTv = (TextView) convertView.findViewById(R.id.book_add_to_booklist_tv);
            holder.addBookLayout = (LinearLayout) convertView.findViewById(R.id.add_book_ll);
            holder.bookLayout = (LinearLayout) convertView.findViewById(R.id.book_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bind installs a fresh DrawableCover with the placeholder, so a recycled row does
        // not show the previous book's cover while its own loads.
        Bitmap failBitmap = VolleyLoader.getInstance().get(mActivity, R.drawable.booklist_channel_cover);
        final DrawableCover cover = new DrawableCover(mActivity, null, failBitmap, null, -1);
        holder.coverIv.setImageDrawable(cover);

        //获取数据
        final BeanDetailBook book = (BeanDetailBook) items.get(position);
        // A null entry returns the row with only the placeholder replaced; its texts and listeners
        // are left from the last book.
        if (book == null) {
            return convertView;
        }

        //存在临时介绍，优先使用临时介绍
        if (this.mUseTempIntroduce) {
            // Only a changed temp introduction replaces the stored one; unchanged books keep
            // theirs.
            if (book.temp.changed) {
                book.mBookIntruduce = book.temp.content;
            }
        }
        holder.nameTv.setText(PATH.getBookNameNoQuotation(book.mBookName));

        // The book's value is put into a format string and then parsed as HTML, so the format
        // string can style the label.
        String author = String.format(APP.getString(R.string.booklist_author_format),
                book.mAuthor);
        holder.authorTv.setText(Html.fromHtml(author));

        if (mBookListType == 1) {
            holder.refereeTv.setVisibility(View.GONE);
        } else {
            String referee = String.format(APP.getString(R.string.booklist_referee_format),
                    book.mReferee);
            holder.refereeTv.setText(Html.fromHtml(referee));
        }

        if (isEditMode()) {//可编辑模式
            holder.introduceTv.setExpandable(false);

            // The text view shows either the introduction in the tertiary colour or, when it is
            // empty, a write-a-description prompt in the accent colour.
            if (mStatus == ActivityDetailEdit.Status.STATUS_NORMAR) {
                holder.introduceTv.setVisibility(View.VISIBLE);
                holder.introduceEditText.setVisibility(View.GONE);

                String introduce = book.mBookIntruduce;
                //无简介
                if (TextUtils.isEmpty(introduce)) {
                    holder.introduceTv.setText(APP.getString(R.string.booklist_detail_write_description));
                    holder.introduceTv.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
                } else {
                    holder.introduceTv.setText(introduce);
                    holder.introduceTv.setTextColor(APP.getResources().getColor(R.color.color_common_text_tertiary));
                }
            } else {
                holder.addBookLayout.setVisibility(View.GONE);
                holder.introduceTv.setVisibility(View.GONE);
                holder.introduceEditText.setVisibility(View.VISIBLE);

                final String introduce = book.mBookIntruduce;
                String data = "";
                // A changed temp value always wins; otherwise the stored introduction is used, or
                // "" when that is empty. Example: stored "Great read", temp changed to "Great"
                // gives "Great".
                if (!TextUtils.isEmpty(introduce) || book.temp.changed) {
                    if (TextUtils.isEmpty(introduce) && book.temp.changed) {
                        data = book.temp.content;
                    } else if (!TextUtils.isEmpty(introduce) && book.temp.changed) {//新增了临时介绍
                        data = book.temp.content;
                    } else if (!TextUtils.isEmpty(introduce)) {//退回到最初的介绍
                        data = book.mBookIntruduce;
                    }

                }
                // The listener is removed before filling the field, so the listener left by this
                // row's previous book cannot react to the programmatic text.
                holder.introduceEditText.setOnIntroduceChangeListener(null);
                holder.introduceEditText.clearFocus();
                holder.introduceEditText.setText(data);
                // DOWN stops the parent list from intercepting, so drags inside the field are not
                // taken by list scrolling; UP allows interception again. Returning false leaves
                // normal field handling intact.
                holder.introduceEditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        switch (arg1.getAction()) {
                            case MotionEvent.ACTION_UP:
                                // 允许父控件拦截事件
                                arg0.getParent().requestDisallowInterceptTouchEvent(false);
                                break;

                            case MotionEvent.ACTION_DOWN:
                                // 请求父控件不拦截事件
                                arg0.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                        }

                        return false;
                    }
                });

                // A true Boolean tag on introduceTv moves the caret to the end of the filled text;
                // clearing the tag limits that to this one bind.
                if (holder.introduceTv.getTag() != null && (Boolean) holder.introduceTv.getTag()) {
                    if (holder.introduceEditText.getText() != null) {
                        String content = holder.introduceEditText.getText().toString();
                        holder.introduceEditText.setSelection(content.length());
                    }
                }
                holder.introduceTv.setTag(null);
                // Compares each edit against the introduction captured at bind time. Example: with
                // no introduction, typing "x" sets changed true and content "x"; clearing the
                // field sets changed false and content "".
                holder.introduceEditText.setOnIntroduceChangeListener(new OnIntroduceChangeListener() {
                    @Override
                    public void onTextChanged(View holder, CharSequence s) {
                        //无简介
                        if (TextUtils.isEmpty(introduce)) {
                            if (TextUtils.isEmpty(s)) {//无简介->无输入
                                book.temp.changed = false;
                                book.temp.content = "";
                            } else {//无简介->有输入
                                book.temp.changed = true;
                                book.temp.content = s.toString();
                            }
                        } else {//有简介状况，又分两种
                            if (introduce.equals(s)) {//有简介->有简介
                                book.temp.changed = false;
                                book.temp.content = "";
                            } else {
                                book.temp.changed = true;
                                book.temp.content = s.toString();
                            }
                        }
                        // The limit warning shows only while the field has focus, so filling it in
                        // code at 100 or more characters gives no toast.
                        if (s.length() >= 100) {
                            if (holder.isFocused()) {
                                APP.showToast(Html.fromHtml(String.format(APP.getString(R.string.booklist_detail_add_most_number), 100)));
                            }
                        }

                    }
                });
            }
            // In both edit states the add-book layout is hidden and likeNumberTv is shown with
            // empty text as the remove control.
            holder.addBookLayout.setVisibility(View.GONE);
            holder.likeNumberTv.setText("");
            holder.likeNumberTv.setVisibility(View.VISIBLE);
        } else {
            // The bean is changed in place: a 300-character introduction keeps its first 240, then
            // every "\r\n" pair is removed, while a lone "\n" is kept.
            if (book.mBookIntruduce.length() >= 240) {
                book.mBookIntruduce = book.mBookIntruduce.substring(0, 240);
            }
            book.mBookIntruduce = book.mBookIntruduce.replace("\r\n", "");
            holder.introduceTv.setText(book.mBookIntruduce);
            holder.introduceTv.setPadding(0, 0, 0, 0);
            // Lines and label come from the bean, so expansion survives recycling.
            if (book.mIsExpanded) {
                holder.introduceTv.setMaxLines(ExpandableTextView.MAX_LINES_EXPANDED);
                holder.expandTv.setText(APP.getString(R.string.booklist_detail_up));
            } else {
                holder.introduceTv.setMaxLines(ExpandableTextView.MAX_LINES_COLLAPSED);
                holder.expandTv.setText(APP.getString(R.string.booklist_detail_deploy));
            }

            holder.introduceTv.setExpanded(book.mIsExpanded);
            holder.expandTv.setVisibility(View.VISIBLE);
            // Bounds are set by hand because setCompoundDrawables draws using the drawable's own
            // bounds.
            if (!book.canAddToShelf()) {
                Drawable drawable = APP.getAppContext().getResources().getDrawable(R.drawable.booklist_add_to_bookshelf_unable);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                holder.addToShelfTv.setTextColor(APP.getResources().getColor(R.color.color_common_text_disable));
                holder.addToShelfTv.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = APP.getAppContext().getResources().getDrawable(R.drawable.booklist_add_to_bookshelf);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                holder.addToShelfTv.setTextColor(APP.getResources().getColor(R.color.color_common_text_secondary));
                holder.addToShelfTv.setCompoundDrawables(drawable, null, null, null);
            }
        }

        // The cache key is derived from the cover URL, and the same key is checked in the load
        // callbacks.
        String coverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(book.mBookCoverUrl);
        Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(coverPath);
        // On this path the drawable is the DrawableCover set earlier in this bind.
        final Drawable drawable = holder.coverIv.getDrawable();
        if (drawable != null) {
            if (drawable instanceof DrawableCover) {
                final DrawableCover drawableCover = (DrawableCover) drawable;
                // On a cache miss the row is tagged with the key before the request, and each
                // callback acts only if the tag still matches, so a row since rebound to another
                // book ignores the late result; an error shows the default cover.
                if (BitmapUtil.isInvalid(bitmap)) {
                    drawableCover.resetAnim(holder.coverIv);
                    holder.coverIv.setTag(R.id.bitmap_str_key, coverPath);
                    VolleyLoader.getInstance().get(book.mBookCoverUrl, coverPath, new ImageListener() {

                        @Override
                        public void onErrorResponse(ErrorVolley error) {

                            if (error != null && error.mCacheKey.equals(holder.coverIv.getTag(R.id.bitmap_str_key))) {
                                Bitmap bmp = VolleyLoader.getInstance().get(mContext, R.drawable.book_cover_default);
                                drawableCover.resetDefaultBitmap(bmp);
                                drawableCover.invalidateSelf();
                            }
                        }

                        @Override
                        public void onResponse(ImageContainer response, boolean arg1) {

                            if (!BitmapUtil.isInvalid(response.mBitmap) && response.mCacheKey.equals(holder.coverIv.getTag(R.id.bitmap_str_key))) {
                                drawableCover.setCoverAnim(response.mBitmap, holder.coverIv);
                                drawableCover.invalidateSelf();
                            }
                        }
                    });

                } else {
                    // A cached bitmap is set directly, without the fade used for loaded covers.
                    drawableCover.setCover(bitmap);
                    drawableCover.invalidateSelf();
                }
            }
        }
        bindListeners(holder, book, position);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The status is read before the base notify, so rows bound after it see the host's current
        // edit state.
        if (mActivity != null && mActivity instanceof ActivityDetailEdit) {
            mStatus = ((ActivityDetailEdit) mActivity).getStatus();
        }
        super.notifyDataSetChanged();
        // Clearing is posted rather than done inline, so binds that run before this task can still
        // read pending edits and copy them when mUseTempIntroduce is set.
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        BeanDetailBook book = (BeanDetailBook) items.get(i);
                        if (book != null) {
                            book.temp.changed = false;
                            book.temp.content = "";
                        }
                    }
                }
            }
        });
    }

    /**
     * 列表项的视图缓存
     */
    static class ViewHolder {

        private ImageView coverIv;
        private TextView nameTv;
        private TextView authorTv;
        private TextView refereeTv;
        /**
         * Shows the introduction and also carries the Boolean tag that makes getView move the
         * caret to the end.
         */
        private ExpandableTextView introduceTv;
        private ViewEditText introduceEditText;
        private TextView likeNumberTv;
        private TextView expandTv;
        private ViewCenterDrawableTV addToShelfTv;
        private TextView addToBooklistTv;
        private LinearLayout addBookLayout;
        private LinearLayout bookLayout;
        private String remark;
    }

    /**
     * Takes effect on the next bind; call notifyDataSetChanged to apply it to visible rows.
     */
    public void setBookListType(int type) {
        mBookListType = type;
    }

    /**
     * Enables the copy of pending temp introductions into each bean on the next bind.
     */
    public void setUseTempIntroduce(boolean mTempIntroduce) {
        mUseTempIntroduce = mTempIntroduce;
    }

    /**
     * Receives the edit view and its current text on each change; getView uses it to keep each
     * book's temp state in step with typing.
     */
    interface OnIntroduceChangeListener {
        public void onTextChanged(View holder, CharSequence s);
    }

}
