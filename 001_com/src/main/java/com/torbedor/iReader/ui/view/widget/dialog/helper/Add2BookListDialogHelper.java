/*
 * Shows a bottom dialog that lists the user's book lists so that the books in bookIds can be added
 * to one of them, with paged loading of more lists and a header that opens a separate dialog for
 * creating a new list. The constructor copies the first page of items into books, builds the
 * header, footer and list in initViews, then creates and shows the ZYDialog at once. Scrolling to
 * the end calls loadMoreBookLists, which fetches 10 more records starting at page and appends them
 * to books on the main-looper handler. When no records remain it removes the footer; when a fetch
 * fails, the footer switches to a retry row. Tapping an unselected list calls addBooks, and
 * tapping a selected list opens it instead, with results reported to the AlbumAdapter listener.
 * The fields loading, hasMore and page are shared by the scroll listener and the fetch callbacks,
 * and together they gate when another fetch may start.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.booklist.AlbumAdapter;
import com.torbedor.iReader.online.ui.booklist.BookListItem;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.ArrayList;
import java.util.HashMap;

import app.booklist.BookListRepository;
import app.booklist.PageResult;
import app.booklist.ValueResult;

public class Add2BookListDialogHelper {
    private Context             context;
    private ZYDialog            dialog;                  // 列表容器dialog
    private Handler             handler;
    private String[]            bookIds;                 // 批量添加的书ids
    private ListView            listView;                // 列表view
    private View                contentView;             // 列表内容主View
    private AlbumAdapter        listener;                // 回调函数
    private View                headerView = null;
    private View                footerView = null;
    private AnimationDrawable   loadingAnimation = null;
    private LinearLayout        retryLayout;
    private View                tipsView;

    private ArrayList<BookListItem> books = new ArrayList<BookListItem>();

    /**
     * Set while a fetch is running so the scroll listener cannot start a second one; it is cleared
     * in both fetch callbacks.
     */
    private boolean             loading = false;         // 加载中loading状态
    private boolean             hasMore = false;         // 分页加载标识
    private boolean             showTips = false;        // 是否展示header中的提示
    /**
     * Offset passed to fetchMyBookList, moving by 10 for each fetch that returns records. For
     * example, it goes from 1 to 11 in the constructor when hasMore is true, then to 21 after the
     * next successful fetch.
     */
    private int                 page = 1;                // 分页加载的起始位置

    public Add2BookListDialogHelper(Context context, boolean showTips, BookListItem[] items, String[] ids, boolean hasMore, AlbumAdapter listener) {
        this.listener = listener;
        this.hasMore = hasMore;
        this.showTips = showTips;
        // When more pages exist, the first 10 records are taken to be the ones already passed in
        // items, so the next fetch starts at offset 11.
        if (hasMore) {
            page += 10;
        }
        this.context = context;
        bookIds = ids;
        // Fetch callbacks post their UI work through this handler, so list and footer changes run
        // on the context's main looper.
        handler = new Handler(context.getMainLooper());
        if (items != null) {
            int length = items.length;
            for (int i = 0; i < length; i++) {
                books.add(items[i]);
            }
        }
        // Must run before the dialog is built, because getContentView returns null until initViews
        // has inflated contentView.
        initViews();
        dialog = ZYDialog.newDialog(context)
                .setGravity(Gravity.BOTTOM)
                .setContent(getContentView())
                .create();
        // Constructing the helper shows the dialog; no separate show call is needed.
        showDialog();
    }

    /**
     * 显示创建书单的dialog
     *
     * @param activity
     * @param bookIds 批量添加书籍时使用
     * @param showTip 是否显示提示
     */
    public static void showBookListDialog(final ActivityBase activity,
                             final String[] bookIds,
                             final boolean showTip,
                             final AlbumAdapter listener) {

        final AlertDialogController dialogController = activity.getAlertDialogController();
        // A one-element array lets the anonymous callbacks change the flag. It blocks a second
        // create request while one is in flight and is reset only on error, so the user can submit
        // again after a failure.
        final boolean[] created = {false};
        final EditText input = EditDialogHelper.getView(activity,
                APP.getString(R.string.book_list__general__input_hint),
                15);

        dialogController.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object msg) {
                UiUtil.hideVirtualKeyboard(activity, input);
                // The keyboard is hidden for every event, but only which == 11 submits; which == 1
                // and any other value do nothing more.
                if (which == 1) {
                    //do nothing
                } else if (which == 11) {
                    String name = input.getText().toString().trim();
                    // The name is trimmed first, so a name of only spaces is rejected with a toast
                    // and the dialog stays open.
                    if (TextUtils.isEmpty(name)) {
                        APP.showToast(R.string.book_list_general__input_null);
                        return;
                    }
                    if (created[0]) {
                        return;
                    }
                    created[0] = true;
                    BookListRepository.getInstance().createBookList(1,  name, "", bookIds, new BookListRepository.CreateCallback() {
                        @Override
                        public void onCreateError(final int code, final String msg) {
                            created[0] = false;
                            // The repository callback's thread is not assumed, so toasts and
                            // listener calls are posted to the application's main handler.
                            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Codes in the inclusive range 31213 to 31220 go to
                                    // listener.onError with no toast, while any other code shows
                                    // the server message. For example, 31215 calls onError, but
                                    // 31221 shows msg.
                                    if (code >= 31213
                                            && code <= 31220) {
                                        if (null != listener) {
                                            listener.onError();
                                        }
                                    } else {
                                        APP.showToast(msg);
                                    }
                                }
                            });

                        }

                        @Override
                        public void onCreateSuccess(final ValueResult<Integer> valueResult) {
                            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtil.hideVirtualKeyboard(APP.getAppContext(), input);
                                    dialogController.dismiss();
                                    int times = valueResult.times;
                                    // When times is 0 or 1, the plain success toast is shown; any
                                    // other count is formatted into the divide-parts message. For
                                    // example, times 3 puts 3 into that string.
                                    if (times == 1 || times == 0) {
                                        APP.showToast(R.string.booklist_create_success);
                                    } else {
                                        APP.showToast(String.format(APP.getString(R.string.booklist_create_divide_parts), valueResult.times));
                                    }
                                    if (null != listener) {
                                        // The listener receives valueResult.value, the Integer
                                        // carried by the create result.
                                        listener.onSuccess(valueResult.value);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        // With a tip, the tip layout and the input are stacked in a vertical LinearLayout;
        // otherwise the input alone is the dialog content.
        if (showTip) {
            LinearLayout tipView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.book_list__add_to_book_list_dialog_tip, null);
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            root.addView(tipView, lp);
            root.addView(input, lp);
            Util.applyAlertDialogCenterMargin(root);
            dialogController.showDialog(activity, root, APP.getString(R.string.book_list_add_to_book_list_dialog__create_new));
        } else {
            dialogController.showDialog(
                    activity,
                    input,
                    APP.getString(R.string.book_list_add_to_book_list_dialog__create_new));
        }

        // Posted so that the cursor is placed and the keyboard is requested after showDialog has
        // run.
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                //输入行首
                input.setSelection(0);
                UiUtil.requestVirtualKeyboard(activity, input);
            }
        });
    }


    private void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Requests 10 records starting at offset page. The caller is expected to have called
     * showLoading, since this method only sets the loading flag.
     */
    private void loadMoreBookLists() {
        loading = true;
        BookListRepository.getInstance().fetchMyBookList(3, page, 10, "",
                new BookListRepository.BookListFetchListener() {
                    @Override
                    public void onFetchMyBookListError(int error, String msg) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                showLoadError();
                            }
                        });
                    }

                    @Override
                    public void onFetchMyBookListSuccess(final PageResult<BookListItem[]> bookListItemsPageResult) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                loadingAnimation.stop();
                                // A null result or an empty data array counts as a failure. In
                                // that case page and hasMore stay unchanged, so a retry fetches
                                // the same offset.
                                if (bookListItemsPageResult != null && bookListItemsPageResult.data.length != 0) {
                                    for (BookListItem item : bookListItemsPageResult.data) {
                                        books.add(item);
                                    }
                                    // Example: with page 11 and totalRecord 25, 21 <= 25 keeps
                                    // hasMore true and page becomes 21. On the next fetch, 31 <=
                                    // 25 is false, so the footer is removed and paging stops.
                                    hasMore = (page + 10) <= bookListItemsPageResult.totalRecord;
                                    page += 10;
                                    if (!hasMore) {
                                        listView.removeFooterView(footerView);
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    showLoadError();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Shows the spinner footer first, then starts the fetch; the scroll listener and the retry row
     * both use this path.
     */
    private void reloadBookLists() {
        showLoading();
        loadMoreBookLists();
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Fires when the last row, including any header and footer, is visible and the list is
            // not empty.
            if (((firstVisibleItem + visibleItemCount) == totalItemCount) && totalItemCount > 0) {
                // While the retry row is visible, scrolling does not reload, so after an error
                // only a tap on the retry row starts another fetch.
                if (hasMore && !loading && retryLayout.getVisibility() == View.GONE) {
                    listView.setSelection(listView.getLastVisiblePosition());
                    reloadBookLists();
                }
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    @SuppressLint("InflateParams")
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        footerView = inflater.inflate(R.layout.online_loading_prompt_view, null);
        // The footer image's background animation is started by showLoading and stopped on success
        // or by showLoadError.
        loadingAnimation = (AnimationDrawable) footerView.findViewById(R.id.online_loading_prompt_view__image).getBackground();
        retryLayout = (LinearLayout) footerView.findViewById(R.id.reConnection);
        retryLayout.setOnClickListener(retryClickListener);
        headerView = inflater.inflate(R.layout.book_list__add2_book_list_dialog__book_list_header,
                null);
        tipsView = headerView.findViewById(R.id.tv_add_book_list_tips);
        tipsView.setVisibility(showTips ? View.VISIBLE : View.GONE);
		headerView.setOnClickListener(headerClickListener);
        contentView = LayoutInflater.from(context).inflate(R.layout.book_list__add_to_book_list_dialog, null, false);
        listView = (ListView) contentView.findViewById(R.id.book_list__add_to_book_list_dialog__list);
        listView.addHeaderView(headerView);
        // The footer is added only when more pages are expected. Once loadMoreBookLists removes
        // it, nothing adds it back.
        if(hasMore){
            listView.addFooterView(footerView);
        }
        // adapter and the listener fields are instance field initializers, so they already exist
        // when the constructor calls initViews.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() is used because positions include the header at 0. Header
                // and footer rows yield null here and are only tracked.
                final BookListItem item = (BookListItem)parent.getAdapter().getItem(position);
                if(item == null){
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                // A list marked selected is opened and the dialog closed, rather than having the
                // books added to it again.
                if(item.selected){
                    final String itemId = item.id;
                    BookListEntrance.open(APP.getCurrActivity(), itemId);
                    dismissDialog();
                }else{
                    final int bookListId = Integer.valueOf(item.id);

                    BookListRepository.getInstance().addBooks(bookListId, bookIds, new BookListRepository.AddBookCallback() {
                        @Override
                        public void onAddBookError(final int error, final String msg) {
                            Handler handler = new Handler(context.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Error 31206 closes the dialog and shows the repetition
                                    // toast; other errors keep the dialog open and show the server
                                    // message. listener.onError is called in both cases.
                                    if (31206 == error) {
                                        dismissDialog();
                                        APP.showToast(R.string.book_list__general__add_book_repetition_toast);
                                    } else {
                                        APP.showToast(msg);
                                    }
                                    if (null != listener) {
                                        listener.onError();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAddBookSuccess() {
                            Handler handler = new Handler(context.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    APP.showToast(R.string.book_list__general__add_book_success_toast);
                                    if (null != listener) {
                                        // The listener receives the id of the list the books were
                                        // added to.
                                        listener.onSuccess(bookListId);
                                    }
                                }
                            });
                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        APP.setPauseOnScrollListener(listView, scrollListener);
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v == retryLayout) {
                reloadBookLists();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    // 显示加载失败 UI
    private void showLoadError() {
        // Stops the animation, hides the loadMore spinner and shows the retry row. The visible
        // retry row also keeps the scroll listener from fetching.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.stop();
                footerView.findViewById(R.id.loadMore).setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    // 显示等待加载动画
    private void showLoading() {
        loadingAnimation.start();
        footerView.findViewById(R.id.loadMore).setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
    }

    private void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

	/**
	 * Requires context to be an ActivityBase because of the cast below. It logs the first book id
	 * under "bid" when there is one, opens the create dialog without the tip, and closes this
	 * dialog.
	 */
	private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            HashMap<String, String> map = new HashMap<>();
            if (bookIds.length > 0) {
                map.put("bid", bookIds[0]);
            }
            BEvent.event("bklistCreate0",map);
            showBookListDialog((ActivityBase)context, bookIds, false, listener);
            dismissDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the end of books return null instead of throwing.
            if (position >= books.size()) {
                return null;
            } else {
                return books.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; item clicks look rows up by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when no recycled convertView is offered; otherwise the
            // title and marker of the recycled view are overwritten.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.book_list__add2_book_list_dialog__book_list_item_view,
                                parent,
                                false);
            }

            TextView titleView = (TextView)convertView.findViewById(R.id.book_list__book_list_item_view__title);
            titleView.setText(books.get(position).name);
            TextView selectView = (TextView) convertView.findViewById(R.id.book_list_item_select);
            // The marker is shown only for lists flagged selected, the same flag that makes a
            // click open the list.
            if(books.get(position).selected){
                selectView.setVisibility(View.VISIBLE);
            }else{
                selectView.setVisibility(View.GONE);
            }
            return convertView;
        }
    };

    /**
     * Returns null until initViews has inflated contentView.
     */
    public ViewGroup getContentView() {
        return contentView != null ? (ViewGroup) contentView : null;
    }

}
