/*
 * Shows a two-page swipeable guide built entirely in code: a ViewPager over two inflated layouts,
 * with a skip label floated at its top right. Tapping the skip label, or the start button on the
 * second page, goes through onClick to finish, which plays a slide-out animation. While swiping,
 * the page listener fades the skip label and unhooks its click listener on the last page, so only
 * the start button closes the guide there. Back presses are ignored, the start-up ad and gesture
 * hooks return false, and the lifecycle methods call enter and exit trace hooks around their super
 * calls.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import reader.statusbar.StatusBarUtil;

import java.util.ArrayList;

public class UpdateUserGuideActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Assigned only in onCreate, where it becomes the whole content view.
     */
    private FrameLayout rootLayout;

    @Override
    public boolean isSupportStartShowAd() {
        return false;
    }

    /**
     * No super call, so Back never closes the guide; the skip label and start button are the only
     * ways out.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void setCurrAcvitity() {

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so it sets the exit transition: 0 means no enter animation, and
        // this activity slides out to the right.
        Util.overridePendingTransition(this, 0, R.anim.push_right_out);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Both the skip label and the second page's start button share this handler, so either one
        // closes the guide.
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onCreate", true);
        super.onCreate(savedInstanceState);

        final TextView tv_skip = new TextView(this);
        tv_skip.setBackgroundResource(R.drawable.bg_update_user_guide_skip);
        tv_skip.setTextColor(getResources().getColor(R.color.colorTextDark));
        tv_skip.setGravity(Gravity.CENTER);
        tv_skip.setTextSize(12.0F);
        tv_skip.setText("\u8df3\u8fc7");
        tv_skip.setPadding(
                Util.dipToPixel2(IreaderApplication.getInstance(), 9),
                Util.dipToPixel2(IreaderApplication.getInstance(), 5),
                Util.dipToPixel2(IreaderApplication.getInstance(), 9),
                Util.dipToPixel2(IreaderApplication.getInstance(), 5));
        tv_skip.setOnClickListener(this);

        ViewPager vp = new ViewPager(this);
        final ArrayList<View> views = new ArrayList<>();
        // With a null parent, the layout_* attributes on each layout's root are ignored, and the
        // pager sizes the pages itself.
        final View v1 = View.inflate(APP.getAppContext(), R.layout.select_book_viewpager_first, null);
        final View v2 = View.inflate(APP.getAppContext(), R.layout.select_book_viewpager_second, null);

        v2.findViewById(R.id.btn_start).setOnClickListener(this);

        views.add(v1);
        views.add(v2);

        final SelBookPagerAdapter adapter = new SelBookPagerAdapter(views);
        vp.setAdapter(adapter);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The offset is above 0 only while moving between page 0 and page 1, so the label
                // fades as page 1 comes in. For example, an offset of 0.25 gives alpha 0.75. At an
                // offset of exactly 0 the alpha is left as it was.
                if (positionOffset > 0) {
                    tv_skip.setAlpha(1 - positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // the skip button does nothing on the last page
                if (position == adapter.getCount() - 1) {
                    tv_skip.setOnClickListener(null);
                } else {
                    // Reattaching the listener here restores the skip action when the user swipes
                    // back from the last page.
                    tv_skip.setOnClickListener(UpdateUserGuideActivity.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rootLayout = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(vp, layoutParams);

        FrameLayout.LayoutParams skiplp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        skiplp.gravity = Gravity.TOP | Gravity.RIGHT;
        // The top margin is 38dp when the status bar mode is 2 or more, and 18dp otherwise. It is
        // converted to pixels like the other margins.
        skiplp.topMargin = Util.dipToPixel2(IreaderApplication.getInstance(), StatusBarUtil.currentMode >= 2 ? 38 : 18);
        skiplp.rightMargin = Util.dipToPixel2(IreaderApplication.getInstance(), 15);
        rootLayout.addView(tv_skip, skiplp);
        if (StatusBarUtil.isDarkTextMode()) {
            // The width of -1 is MATCH_PARENT, and the height is the status bar height. The bar is
            // added last, so it is drawn above the pager and the label.
            FrameLayout.LayoutParams parentLayout = new FrameLayout.LayoutParams(-1, Util.getStatusBarHeight());
            View view = new View(this);
            view.setBackgroundColor(StatusBarUtil.getStatusBarColor());
            rootLayout.addView(view, parentLayout);
        }
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));

        setContentView(rootLayout);
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onCreate", false);
    }

    @Override
    public void onRestart() {
        // The enter and exit trace calls bracket super so that the timing includes the base class
        // work.
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity",
                "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }


}
