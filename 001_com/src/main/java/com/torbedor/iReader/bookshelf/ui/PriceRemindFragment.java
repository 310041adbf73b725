/*
 * Runs the price-remind screen: a title bar with an audio play menu, a list of reminded books
 * under a one-line hint header, and an error view with retry. The constructor creates the
 * presenter, and onCreateView builds the views around it, including a PriceRemindAdapter that
 * shares it. showList and showError switch between list and error, and refreshList pulls the
 * presenter's books into the adapter. Retry and one request code in onActivityResult both reload
 * through BookshelfManager.loadPriceRemindBooks. Handler messages from OnlineHelper either log a
 * parsed download progress or mark a book as owned, which turns its button into a read action.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.online.OnlineHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.EmptyViewGroup;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.SuperRecyclerView;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import app.bookshelf.presenter.PriceRemindPresenter;

import java.io.Serializable;

public class PriceRemindFragment extends BaseFragment<PriceRemindPresenter> {

    private View                    rootView;
    private TitleBar                titleBar;
    private SuperRecyclerView       recyclerView;
    private PriceRemindAdapter      adapter;
    private EmptyViewGroup          errorView;
    private Menu<PlayTrendsView>    trendsMenu;
    private TextView                hintView;

    public PriceRemindFragment() {
        super();
        // The presenter must exist before initView, which hands mPresenter to the adapter.
        setPresenter(new PriceRemindPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated only once and reused, but initView still runs on every call and
        // creates a new adapter each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bookshelf_price_remind, null);
        }
        // Must run before initView, which sets hintView's layout params and adds it as the list
        // header.
        ensureHintView();
        initView();
        ensureErrorView();
        return rootView;
    }

    private void initView() {
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.price_remind_title);
        titleBar.setNavigationIconDefault();
        titleBar.setImmersive((getIsImmersive()));
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        trendsMenu = new Menu<PlayTrendsView>() {
            // Builds the menu view lazily from the weak context reference and caches it in mView.
            @Override
            public PlayTrendsView getMenuView() {
                if (mContextRef != null) {
                    Context context = mContextRef.get();
                    if (context != null) {
                        if (mView == null) {
                            mView = new PlayTrendsView(context);
                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            mView.setLayoutParams(layoutParams);
                            mView.setDefaultPadding();
                        }
                        return mView;
                    } else {
                        // Once the context is gone, the cached view is dropped and null is
                        // returned.
                        if (mView != null) {
                            mView = null;
                        }
                    }
                }

                return mView;
            }
        };
        titleBar.addMenu(trendsMenu);
        titleBar.onThemeChanged(true);
        Util.setActionBarBackground(titleBar.getNavigationView(), getActivity());
        // Registers the menu view as an audio play entry; onDestroy removes it with true.
        setAudioEntryRemoved(false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        // The header is 34dp tall, converted to pixels for the current display.
        hintView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(getActivity(), 34)));
        recyclerView.addHeaderView(hintView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PriceRemindAdapter(getActivity(), mPresenter);
        recyclerView.setAdapter(adapter);

        ensureErrorView();
    }

    /**
     * 移除或添加悬浮播放入口
     *
     * @param removed
     */
    public void setAudioEntryRemoved(boolean removed) {
        if (trendsMenu != null) {
            if (removed) {
                PluginRely.removeViewAudioPlayEntry(trendsMenu.getMenuView());
                return;
            }
            PluginRely.addViewAudioPlayEntry(trendsMenu.getMenuView());
        }
    }

    public void showList() {
        // errorView is not null-checked, so this needs onCreateView to have run first.
        errorView.setVisibility(View.GONE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshList() {
        if (adapter != null) {
            // Copies the presenter's current list into the adapter, then redraws the whole list.
            adapter.setBooks(mPresenter.getPriceRemindBooks());
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void showError() {
        errorView.setVisibility(View.VISIBLE);
        errorView.showState(1, getResources().getString(R.string.network_general_error));
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void highlightBook(String md5) {
        // Marks only the first book whose name occurs in the given text as owned, then redraws so
        // its button shows read. For example, the text "x Title y" matches a book named "Title".
        if (adapter == null || adapter.getBooks() == null) return;
        if (TextUtils.isEmpty(md5)) return;
        for (int i = 0; i < adapter.getBooks().size(); i++) {
            // Null names are skipped; an empty name is contained in any non-empty text and would
            // match.
            if (adapter.getBooks().get(i).bookName == null) continue;
            if (md5.contains(adapter.getBooks().get(i).bookName)) {
                adapter.getBooks().get(i).isAsset = true;
                recyclerView.getAdapter().notifyDataSetChanged();
                return;
            }
        }
    }

    private boolean canHighlight(String store) {
        return !TextUtils.isEmpty(store) && mPresenter != null;
    }

    private int parseDownloadProgress(Serializable serializable) {
        // Returns -1 unless the info is a 3-element array of String, Boolean and Double, with a
        // non-empty string, a false flag and a progress above 0. In that case the progress is
        // truncated, so 42.7 gives 42.
        Object[] o = PluginRely.getDownloadInfo(serializable);
        if (o != null && o.length == 3) {
            if (!String.class.isInstance(o[0])) return -1;
            if (!Boolean.class.isInstance(o[1])) return -1;
            if (!Double.class.isInstance(o[2])) return -1;
            if (!canHighlight((String) o[0])) return -1;
            if ((boolean) o[1]) return -1;
            double progress = (double) o[2];
            if (progress > 0) {
                return (int) progress;
            }
        }
        return -1;
    }

    private void ensureErrorView() {
        if (errorView == null) {
            errorView = (EmptyViewGroup) rootView.findViewById(R.id.error_view);
            errorView.setVisibility(View.GONE);
            errorView.setRetryListener(new EmptyViewGroup.OnRetryListener() {
                @Override
                public void onRetry() {
                    // Rapid repeated taps are dropped before reloading.
                    if (PluginRely.inQuickClick()) {
                        return;
                    }
                    com.torbedor.iReader.bookshelf.manager.BookshelfManager.getInstance().loadPriceRemindBooks();
                }
            });
        }
    }

    private void ensureHintView() {
        if (hintView == null) {
            hintView = new TextView(getActivity());
            hintView.setText(R.string.price_remind_hint);
            hintView.setTextColor(0x59222222);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
            hintView.setLines(1);
            hintView.setEllipsize(TextUtils.TruncateAt.END);
            hintView.setGravity(Gravity.CENTER);
            hintView.setPadding(Util.dipToPixel(getActivity(), 20), 0, Util.dipToPixel(getActivity(), 20), 0);
            hintView.setBackgroundColor(0xFFF5F5F5);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reload happens whatever the resultCode is, but only while a presenter exists.
        if (requestCode == 28672 && mPresenter != null) {
            com.torbedor.iReader.bookshelf.manager.BookshelfManager.getInstance().loadPriceRemindBooks();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setAudioEntryRemoved(true);
    }

    @Override
    protected HandlerMessageHelper onCreateHandlerMessager() {
        // OnlineHelper is given this fragment, whose handleMessage receives its messages.
        return new OnlineHelper(getActivity(), null, this, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 121:
                // Messages whose data has fromSerializedEpub equal to 1 are ignored in this case
                // and in the one below.
                if (msg.getData() != null && msg.getData().getInt("fromSerializedEpub") == 1) {
                } else { //单本下载进度
                    // The parsed progress is only logged; nothing on screen changes.
                    LOG.D("handleMessage", "progress = " + parseDownloadProgress(msg.getData().getSerializable("downloadInfo")));
                }
                break;
            case 122:
                LOG.D("handleMessage", "data = " + msg.getData());
                if (msg.getData() != null && msg.getData().getInt("fromSerializedEpub") == 1) {
                } else {
                    // A null obj becomes an empty string, which highlightBook rejects.
                    highlightBook(msg.obj == null ? "" : String.valueOf(msg.obj));
                }
                break;
            default:
                break;
        }
        // Every message, handled here or not, is passed on to the base class.
        return super.handleMessage(msg);
    }

    @Override
    protected void onFragmentResult(int id, int resultCode, Intent data) {
        super.onFragmentResult(id, resultCode, data);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.price_remind_title);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.price_remind_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen restarts the current download task.
        PluginRely.startCurrDownloadTask();
    }

    @Override
    public void onPause() {
        // PriceRemindManager is told before the base class pauses.
        com.torbedor.iReader.bookshelf.manager.PriceRemindManager.getInstance().onPagePause();
        super.onPause();
    }
}
