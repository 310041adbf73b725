/*
 * Generic paged list screen. onCreate calls the subclass's setLayout, then finds the list, adds a
 * footer, creates the adapter and requests the first page, and then installs a scroll listener
 * that asks for the next page when scrolling stops at the end of the list. Every request goes
 * through the subclass's requestPage with one shared listener. Failures turn the footer into a
 * retry button, and results go to onHttpResult, from which subclasses call setData and
 * updateLoaded. Here a true loading value means another page may be requested: loadNextPage clears
 * it before sending, and only updateLoaded or a footer tap sets it again.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;

public abstract class AbsActivityDetailLoadMore<T> extends ActivityBase {

    protected BaseBeanAdapter<T> adapter;
    protected ListView listView;
    protected View footerView;
    protected View progressView;
    /**
     * Event 0 re-enables the footer so a tap retries, hides the progress indicator and shows an
     * error text on the UI thread; event 5 passes the raw data to onHttpResult.
     */
    private OnHttpsEventListener httpListener = new OnHttpsEventListener() {
        @Override
        public void onHttpEvent(int event, Object data) {
            switch (event) {
                case 0:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            footerView.setEnabled(true);
                            loading = false;
                            progressView.setVisibility(View.GONE);
                            footerText.setText(getResources().getString(R.string.cloud_note_error));
                        }
                    });
                    break;
                case 5:
                    onHttpResult(data);
            }
        }
    };
    protected TextView footerText;
    protected String bookListId;
    protected PlayTrendsView trendsView;
    protected View extraView;

    protected int pageIndex = 1;        //下一次请求的页面
    protected int totalCount;          //总数
    protected int loadedCount = 0;     //已经加载出的数量
    protected boolean loading = true;     //是否可以加载下一页

    /**
     * Holds only the last page passed to setData, not the whole list.
     */
    protected ArrayList<T> data;

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this,
                R.anim.push_right_in, R.anim.push_right_out);
    }

    protected abstract void setLayout();

    protected abstract BaseBeanAdapter<T> createAdapter();

    /**
     * The adapter is told about the new configuration only while in multi-window mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (APP.isInMultiWindowMode) {
            if (adapter != null) {
                adapter.updateConfiguration(newConfig);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        init();
        setScrollListener();
    }

    /**
     * Called from onCreate after setLayout, so booklist_lv exists. initFooter runs before
     * setAdapter because ListView on older Android versions accepts footers only before an adapter
     * is set.
     */
    private void init() {
        listView = (ListView) findViewById(R.id.booklist_lv);
        listView.setDrawingCacheEnabled(true);
        initFooter();
        adapter = createAdapter();
        listView.setAdapter(adapter);
        loadNextPage();
    }

    private void initFooter() {
        footerView = View.inflate(this, R.layout.booklist_channel_footerview, null);
        progressView = footerView.findViewById(R.id.load_more_progress);
        AnimationDrawable anim = (AnimationDrawable) progressView.getBackground();
        anim.start();
        footerText = (TextView) footerView.findViewById(R.id.load_more_text);
        // Stays disabled until a request fails, so a footer tap only ever acts as a retry.
        footerView.setEnabled(false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Retry: sets loading so loadNextPage will send again, and shows the progress
                // indicator with a working message.
                footerView.setEnabled(false);
                loading = true;
                progressView.setVisibility(View.VISIBLE);
                footerText.setText(getResources().getString(R.string.dealing_tip));
                loadNextPage();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        listView.addFooterView(footerView);
    }


    /**
     * Sends one request for pageIndex when loading allows it, clearing the flag first so scroll
     * events during the request send nothing more.
     */
    private void loadNextPage() {
        if (loading) {
            loading = false;
            requestPage(pageIndex, httpListener);
        }
    }

    protected abstract void onHttpResult(Object data);

    protected abstract void requestPage(int pageIndex, OnHttpsEventListener listener);

    /**
     * Runs on the UI thread. E.g. totalCount 25 with pages of 10: 10 and 20 allow another page,
     * while 25 stops paging and shows END.
     */
    protected void updateLoaded(final int count) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadedCount += count;
                if (loadedCount < totalCount) {
                    loading = true;
                } else {
                    //全部加载完毕
                    loading = false;
                    showEnd();
                }
            }
        });
    }

    protected void setData(final ArrayList<T> dataList) {
        // Appends the page and advances pageIndex inside a getHandler() post, so the next request
        // asks for the following page.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                data = dataList;
                adapter.addData(data);
                adapter.notifyDataSetChanged();
                pageIndex++;
            }
        });
    }

    @SuppressLint("SetTextI18n")
    protected void showEnd() {
        loading = false;
        progressView.setVisibility(View.GONE);
        footerText.setText("END");
    }


    protected void setScrollListener() {
        APP.setPauseOnScrollListener(listView, new AbsListView.OnScrollListener() {
            private int lastVisibleIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LOG.I("LOG", "onScrollStateChanged:" + scrollState);
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Loads the next page only when scrolling stops with the last adapter item
                    // visible and a footer present.
                    if (lastVisibleIndex == adapter.getCount() - 1
                            && listView.getFooterViewsCount() > 0) {
                        loadNextPage();
                    }
                }
            }

            // 计算最后一个可见item的index
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // visibleItemCount includes the footer row, so subtracting 2 gives the last
                // adapter item: with 20 items, first visible 12 and 9 visible rows counting the
                // footer, the result is 19, which equals adapter.getCount() - 1.
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1 - 1;
            }
        });
        listView.setOnItemClickListener(null);
    }
}
