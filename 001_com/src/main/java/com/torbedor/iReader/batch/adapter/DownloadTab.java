package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.presenter.DownloadPresenter;
import com.torbedor.iReader.batch.ui.view.EmptyView;

import java.util.List;

import download.callback.DownloadItemActionListener;

/**
 * The "downloading" tab of the download page: the bar with pause all / start all and clear, the
 * list of the entries being downloaded, and the text shown while there is none.
 */
public class DownloadTab extends LinearLayout {

    private final RecyclerView listView;
    private final EmptyView emptyView;
    private final TextView toggleAllView;
    private final TextView clearView;
    private final DownloadingAdapter<DownloadData> adapter;
    private boolean noRunning = true;

    public DownloadTab(Context context, final DownloadPresenter presenter) {
        super(context);
        setOrientation(VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        toggleAllView = barText(context, bar, 1f);
        clearView = barText(context, bar, 0f);
        clearView.setText("清空");
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(context, 44)));

        FrameLayout content = new FrameLayout(context);
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        content.addView(listView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = new EmptyView(context);
        emptyView.setEmptyText("暂无下载任务");
        emptyView.setVisibility(GONE);
        content.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        adapter = new DownloadingAdapter<>(presenter);
        adapter.setListener(new DownloadItemActionListener() {
            @Override
            public void onToggleDownload(DownloadData data) {
                presenter.toggleTask(data);
            }

            @Override
            public void onClearDownload(DownloadData data) {
                presenter.clearDownload(data);
            }
        });
        listView.setAdapter(adapter);

        toggleAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (noRunning) {
                    presenter.startAll();
                } else {
                    presenter.pauseAll();
                }
            }
        });
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                presenter.clearRunningTasks();
            }
        });
        updatePauseOrStartButton(true);
    }

    private static TextView barText(Context context, LinearLayout bar, float weight) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(0xFF222222);
        text.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(context, 16);
        text.setPadding(pad, 0, pad, 0);
        bar.addView(text, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, weight));
        return text;
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The list the entries' holders live in. */
    public ViewGroup getListView() {
        return listView;
    }

    @SuppressWarnings("unchecked")
    public void showList(List<? extends DownloadData> list) {
        emptyView.setVisibility(GONE);
        listView.setVisibility(VISIBLE);
        adapter.setData((List<DownloadData>) list);
    }

    public void showEmpty() {
        adapter.clear();
        listView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }

    public void updateItem(String bookId, int chapterId, int status, int percent) {
        adapter.updateStatus(bookId, chapterId, status, percent);
    }

    /** Nothing runs: the button starts all; else it pauses all. */
    public void updatePauseOrStartButton(boolean noRunning) {
        this.noRunning = noRunning;
        toggleAllView.setText(noRunning ? "全部开始" : "全部暂停");
    }
}
