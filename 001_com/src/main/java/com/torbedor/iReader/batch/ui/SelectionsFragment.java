package com.torbedor.iReader.batch.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.batch.adapter.SelectionPagerAdapter;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.presenter.SelectionsPresenter;
import com.torbedor.iReader.batch.ui.view.EmptyView;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.List;

/**
 * 选集下载页：按页签分组列出章节，勾选后购买并下载；右上角进入下载管理
 */
public class SelectionsFragment<T extends DownloadData> extends BaseFragment<SelectionsPresenter<T>> {

    private ViewPager viewPager;
    private SelectionPagerAdapter<T> pagerAdapter;
    private ProgressBar loadingView;
    private EmptyView emptyView;
    private TextView selectAllView;
    private TextView infoView;
    private TextView downloadButton;
    private TextView managerView;
    private boolean allSelected;

    public SelectionsFragment() {
        // The presenter exists before any view is built, since the click handlers and
        // refreshSelectionState use it.
        setPresenter(new SelectionsPresenter<T>(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        managerView = text(16, 0xFF222222);
        managerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        managerView.setText("下载管理");
        root.addView(managerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(40)));

        FrameLayout content = new FrameLayout(getActivity());
        viewPager = new ViewPager(getActivity());
        // The pager is given a generated id, so it has one that does not clash with other views.
        viewPager.setId(View.generateViewId());
        PagerTabStrip tabStrip = new PagerTabStrip(getActivity());
        ViewPager.LayoutParams stripParams = new ViewPager.LayoutParams();
        stripParams.width = ViewPager.LayoutParams.MATCH_PARENT;
        stripParams.height = ViewPager.LayoutParams.WRAP_CONTENT;
        stripParams.gravity = Gravity.TOP;
        // Added as a child with TOP gravity, the tab strip sits above the pages and shows their
        // titles.
        viewPager.addView(tabStrip, stripParams);
        content.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(getActivity());
        content.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyView = new EmptyView(getActivity());
        emptyView.setVisibility(View.GONE);
        content.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(getActivity());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        selectAllView = text(14, 0xFF222222);
        selectAllView.setText("全选");
        bar.addView(selectAllView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        infoView = text(12, 0x8C222222);
        bar.addView(infoView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        downloadButton = text(15, 0xFFFFFFFF);
        downloadButton.setGravity(Gravity.CENTER);
        downloadButton.setBackgroundColor(0xFFE8554D);
        downloadButton.setText("下载");
        bar.addView(downloadButton, new LinearLayout.LayoutParams(dp(120), LinearLayout.LayoutParams.MATCH_PARENT));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(53)));
        return root;
    }

    private TextView text(int sizeSp, int color) {
        TextView view = new TextView(getActivity());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(16);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created here but set on the pager only when setSelectionData delivers
        // data.
        pagerAdapter = new SelectionPagerAdapter<>(0);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag toggles on every tap and is applied to the current tab only. Switching
                // tabs does not reset it.
                allSelected = !allSelected;
                mPresenter.checkAll(viewPager.getCurrentItem(), allSelected);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeated taps are dropped, so buying and downloading is not started twice.
                if (!Util.inQuickClick()) {
                    mPresenter.clickBuyAndDownload();
                }
            }
        });
        managerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.jumpDownloadFragment();
            }
        });
        // The page starts in the loading state. The selection bar is filled from the presenter's
        // counts even before any data arrives.
        updateLoadingState(true, false);
        refreshSelectionState();
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(mPresenter.getTitle());
    }

    /** The chapters arrived: the tabs are built for them. */
    public void setSelectionData(List<T> data) {
        pagerAdapter.setData(data);
        // The adapter is set again after setData, so the pager builds its pages from the new data.
        viewPager.setAdapter(pagerAdapter);
        // Null or empty data is treated like a failure and shows the empty text.
        updateLoadingState(false, data == null || data.isEmpty());
        refreshSelectionState();
    }

    /** The chapters changed: the tabs show them anew. */
    public void updateAdapterData(List<? extends DownloadData> data) {
        notifyDataSetChanged();
    }

    /** Redraws the tabs and the selection bar. */
    public void notifyDataSetChanged() {
        // The null check covers a call made before onViewCreated has created the adapter.
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                pagerAdapter.refreshPage(i);
            }
        }
        refreshSelectionState();
    }

    public void refreshAfterRemove() {
        notifyDataSetChanged();
    }

    /** Shows how many chapters are selected, how many must be bought, and the space they take. */
    public void refreshSelectionState() {
        int count = mPresenter.getSelectionCount();
        int buy = mPresenter.getBuyCount();
        // For example, 5 selected with 2 to buy reads "已选5项，需购买2项", followed by two spaces and the
        // size.
        String info = "已选" + count + "项";
        if (buy > 0) {
            info += "，需购买" + buy + "项";
        }
        info += "  " + Util.fastFileSizeToM(mPresenter.getSelectionStorage());
        infoView.setText(info);
        // With nothing selected, the button is disabled and drawn at half alpha.
        downloadButton.setEnabled(count > 0);
        downloadButton.setAlpha(count > 0 ? 1f : 0.5f);
    }

    /** Chapters still downloading for the book, shown on the manager entry. */
    public void updateBubbleCount(int count) {
        // For example, a count of 3 reads "下载管理(3)"; 0 or less shows the plain title.
        managerView.setText(count > 0 ? "下载管理(" + count + ")" : "下载管理");
    }

    /** While loading the spinner shows; afterwards the list, or the empty text when it failed. */
    public void updateLoadingState(boolean loading, boolean failed) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(!loading && failed ? View.VISIBLE : View.GONE);
        // The pager is made INVISIBLE rather than GONE, so it keeps its place in the layout while
        // hidden.
        viewPager.setVisibility(loading || failed ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The button is disabled without recounting; the next refreshSelectionState enables it again
     * if anything is selected.
     */
    public void disableDownloadButton() {
        downloadButton.setEnabled(false);
        downloadButton.setAlpha(0.5f);
    }
}
