package com.torbedor.iReader.batch.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.batch.adapter.DownloadTab;
import com.torbedor.iReader.batch.adapter.DownloadedAdapter;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.presenter.DownloadPresenter;
import com.torbedor.iReader.batch.ui.view.DeleteView;
import com.torbedor.iReader.batch.ui.view.EmptyView;
import com.torbedor.iReader.batch.ui.view.ManageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.List;

/**
 * 下载管理页：“下载中”与“已下载”两个页签
 */
public class DownloadFragment<T extends DownloadData> extends BaseFragment<DownloadPresenter<T>> {

    private DownloadTab downloadingTab;
    private LinearLayout downloadedTab;
    private RecyclerView downloadedList;
    private EmptyView downloadedEmpty;
    private TextView spaceView;
    private ManageView manageView;
    private DeleteView deleteView;
    private DownloadedAdapter<T> downloadedAdapter;
    private TextView downloadingTitle;
    private TextView downloadedTitle;

    public DownloadFragment() {
        // The presenter is set in the constructor, so it already exists when onCreateView hands it
        // to DownloadTab.
        setPresenter(new DownloadPresenter<T>(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout tabs = new LinearLayout(getActivity());
        downloadingTitle = tabTitle(tabs, "下载中");
        downloadedTitle = tabTitle(tabs, "已下载");
        root.addView(tabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(44)));

        // Both pages are stacked in one frame; showTab keeps exactly one of them visible.
        FrameLayout pages = new FrameLayout(getActivity());
        downloadingTab = new DownloadTab(getActivity(), mPresenter);
        pages.addView(downloadingTab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        downloadedTab = new LinearLayout(getActivity());
        downloadedTab.setOrientation(LinearLayout.VERTICAL);
        manageView = new ManageView(getActivity());
        manageView.setManageEnabled(true);
        downloadedTab.addView(manageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(44)));
        // The list and the empty text overlap in one holder; showDownloadedEmpty and
        // showDownloadedList switch between them.
        FrameLayout listHolder = new FrameLayout(getActivity());
        downloadedList = new RecyclerView(getActivity());
        downloadedList.setLayoutManager(new LinearLayoutManager(getActivity()));
        listHolder.addView(downloadedList, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        downloadedEmpty = new EmptyView(getActivity());
        downloadedEmpty.setEmptyText("暂无已下载内容");
        downloadedEmpty.setVisibility(View.GONE);
        listHolder.addView(downloadedEmpty, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // With height 0 and weight 1, the list takes whatever is left after the manage row (44dp),
        // the space line (32dp) and the delete bar (53dp).
        downloadedTab.addView(listHolder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        spaceView = new TextView(getActivity());
        spaceView.setGravity(Gravity.CENTER);
        spaceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        downloadedTab.addView(spaceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(32)));
        deleteView = new DeleteView(getActivity());
        // The delete bar stays hidden until manage mode is entered.
        deleteView.setVisibility(View.GONE);
        downloadedTab.addView(deleteView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(53)));
        pages.addView(downloadedTab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(pages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    private TextView tabTitle(LinearLayout tabs, String title) {
        TextView view = new TextView(getActivity());
        view.setText(title);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tabs.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        return view;
    }

    private int dp(int dp) {
        // Converts dp to pixels, truncated. For example, 44dp at density 2.75 gives 121px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter only exists from here on. showDownloadedList and the manage listeners use
        // it, so no list may be pushed before onViewCreated.
        downloadedAdapter = new DownloadedAdapter<>(getActivity(), mPresenter);
        downloadedList.setAdapter(downloadedAdapter);
        downloadingTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        downloadedTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        manageView.setListener(new ManageView.ManageViewListener() {
            @Override
            public void onEnterManage() {
                downloadedAdapter.setEditMode(true);
                // Manage mode always starts with nothing counted as checked.
                deleteView.setCount(0);
                deleteView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExitManage() {
                leaveManageMode();
            }

            @Override
            public void onSelectAll(boolean isSelectAll) {
                downloadedAdapter.selectAll(isSelectAll);
                downloadedAdapter.notifyDataSetChanged();
                // The count is read only after selectAll has changed the items.
                deleteView.setCount(downloadedAdapter.getCheckedCount());
            }

            @Override
            public void onStartAll() {
                mPresenter.startAll();
            }

            @Override
            public void onPauseAll() {
                mPresenter.pauseAll();
            }

            @Override
            public void onSortChange() {
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onClick(View v) {
                // The whole item list is handed over. The unchecked cast holds because T extends
                // DownloadData.
                mPresenter.confirmDeleteChecked((List<DownloadData>) downloadedAdapter.getItems());
            }
        });
        // The page always opens on the downloading tab.
        showTab(true);
    }

    private void showTab(boolean downloading) {
        downloadingTab.setVisibility(downloading ? View.VISIBLE : View.GONE);
        downloadedTab.setVisibility(downloading ? View.GONE : View.VISIBLE);
        downloadingTitle.setSelected(downloading);
        downloadedTitle.setSelected(!downloading);
        // The selected title is red and the other one dark.
        downloadingTitle.setTextColor(downloading ? 0xFFE8554D : 0xFF222222);
        downloadedTitle.setTextColor(downloading ? 0xFF222222 : 0xFFE8554D);
    }

    /**
     * Manage mode is left in a fixed order: reset the manage view, leave edit mode, clear the
     * checked count, then hide the delete bar.
     */
    private void leaveManageMode() {
        manageView.resetManageState();
        downloadedAdapter.setEditMode(false);
        downloadedAdapter.resetCheckedCount();
        deleteView.setVisibility(View.GONE);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(mPresenter.getTitle());
    }

    public DownloadTab getDownloadingTab() {
        return downloadingTab;
    }

    public void setDeleteProgressShown(boolean shown) {
        if (shown) {
            showProgressDialog(getString(R.string.message_delete_process));
        } else {
            hideProgressDialog();
            // Once the delete dialog closes, manage mode is left as well, so the page returns to
            // plain viewing after a deletion.
            if (manageView.isManageMode()) {
                leaveManageMode();
            }
        }
    }

    public void setDownloadedChecked(boolean isChecked) {
        manageView.setAllSelected(isChecked);
    }

    public void setDownloadedCount(int count) {
        deleteView.setCount(count);
    }

    public void showDownloadedEmpty() {
        downloadedList.setVisibility(View.GONE);
        downloadedEmpty.setVisibility(View.VISIBLE);
        // With nothing downloaded, the space line is cleared too.
        spaceView.setText("");
    }

    public void showDownloadedList(List<T> list, String space) {
        downloadedEmpty.setVisibility(View.GONE);
        downloadedList.setVisibility(View.VISIBLE);
        // New data keeps the select-all state that the manage view currently shows.
        downloadedAdapter.setData(list, manageView.isAllSelected());
        downloadedAdapter.notifyDataSetChanged();
        spaceView.setText(space);
    }

    public void showDownloadingEmpty() {
        downloadingTab.showEmpty();
    }

    public void showDownloadingList(List<T> list) {
        downloadingTab.showList(list);
    }

    public void updateDownloadingItem(String bookId, int chapterId, int status, int percent) {
        downloadingTab.updateItem(bookId, chapterId, status, percent);
    }

    public void updatePauseOrStartButton(boolean noRunning) {
        downloadingTab.updatePauseOrStartButton(noRunning);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter's paused flag follows the fragment: it is cleared after super.onResume and
        // set before super.onPause.
        mPresenter.setPaused(false);
    }

    @Override
    public void onPause() {
        mPresenter.setPaused(true);
        super.onPause();
    }

    @Override
    public boolean onBackPress() {
        // The null check covers a back press that comes before the views exist.
        if (manageView != null && manageView.isManageMode()) {
            leaveManageMode();
            return true;
        }
        return super.onBackPress();
    }
}
