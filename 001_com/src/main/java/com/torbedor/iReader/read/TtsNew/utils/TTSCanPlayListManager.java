package com.torbedor.iReader.read.TtsNew.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.TtsNew.bean.TabBean;

import java.util.ArrayList;
import java.util.List;

/** Bottom-sheet content of the listen player's lists (e.g. the catalog): titled tabs over their pages. */
public class TTSCanPlayListManager {

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#222222");

    private final Context mContext;
    private final List<TabBean> mTabs = new ArrayList<>();
    private LinearLayout mRoot;
    private LinearLayout mTabBar;
    private FrameLayout mPage;
    /**
     * The index of the shown tab. It is reset to 0 whenever the tabs are replaced.
     */
    private int mSelected;

    public TTSCanPlayListManager(Context context) {
        mContext = context;
    }

    public void setListData(List<TabBean> tabs) {
        mTabs.clear();
        if (tabs != null) {
            mTabs.addAll(tabs);
        }
        mSelected = 0;
        // Before the first getContnetView call there are no views yet, and the build happens then.
        if (mRoot != null) {
            rebuild();
        }
    }

    /** The view to show in the bottom sheet. */
    public View getContnetView() {
        // Built once and reused. onRelease clears mRoot, so the next call builds it again.
        if (mRoot == null) {
            mRoot = new LinearLayout(mContext);
            mRoot.setOrientation(LinearLayout.VERTICAL);
            mTabBar = new LinearLayout(mContext);
            mTabBar.setOrientation(LinearLayout.HORIZONTAL);
            mRoot.addView(mTabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
            mPage = new FrameLayout(mContext);
            // A fixed 420dp page height keeps the sheet from resizing when the tab changes.
            mRoot.addView(mPage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(420)));
            rebuild();
        }
        return mRoot;
    }

    private void rebuild() {
        mTabBar.removeAllViews();
        for (int i = 0; i < mTabs.size(); i++) {
            final int index = i;
            TextView tab = new TextView(mContext);
            tab.setText(mTabs.get(i).getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(i == mSelected ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelected = index;
                    // A click rebuilds the whole bar and page. The tab views are recreated, but
                    // each listener keeps its index.
                    rebuild();
                }
            });
            // Width 0 with weight 1 makes the tabs share the bar's width equally.
            mTabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        mPage.removeAllViews();
        // An empty tab list leaves the page blank.
        if (mSelected < mTabs.size()) {
            View page = mTabs.get(mSelected).getView();
            if (page != null) {
                // A tab's page may still sit in an earlier parent. It must be detached before it
                // can be added here.
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                mPage.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void onRelease() {
        if (mPage != null) {
            // Detaches the tab pages so they can be added to another parent later.
            mPage.removeAllViews();
        }
        if (mRoot != null && mRoot.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
        mRoot = null;
        mTabs.clear();
    }

    private int dp(int v) {
        return (int) (v * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
