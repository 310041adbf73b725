/*
 * Shows the new-user preference screen with skip, browse-all, female and male choices, and turns
 * the first accepted tap into a flag sent through Select2Presenter. Each choice disables the
 * female, male and skip views, posts its flag with sendPreferenceComplete and logs a click event.
 * The three non-skip choices also send a preference code to the server with reportPreference. The
 * flag is -2 for skip, 3 for all, 2 for female and 1 for male, and the codes sent match the last
 * three.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReader.ui.activity.SelectBook.preference.FlagSet;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONObject;

public class Select2Fragment extends BaseFragment<Select2Presenter> implements View.OnClickListener{
    private TextView skipView;
    private TextView allView;
    private TextView titleView;//性别男女选择标题
    private TextView femaleView;
    private TextView maleView;

    private FlagSet selection; // 选择的东西：_全_，_男频_，_女频_

    public Select2Fragment() {
        // The presenter is attached in the constructor so mPresenter is ready before any click
        // arrives.
        setPresenter(new Select2Presenter(this));
    }

    /**
     * Builds the tracking payload for one button; any exception from JSON or the tracker is
     * swallowed so a tracking error does not break click handling.
     */
    private void reportClick(String  clickButton){
        try {
            JSONObject json = new JSONObject();
            json.put("page", getFragmentTitle());
            json.put("block", "item");//当前页面下哪个模块的行为
            json.put("content", "启动偏好选择");//event内容
            json.put("button", clickButton);//点击按钮名称
            SensorsDataHelper.trackWithPageCheck("click_Item", json);
        } catch (Exception e) {

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater,container, savedInstanceState);
        CONSTANT.IS_JUMP_TO_WELFARE = true;
        View view =  inflater.inflate(R.layout.select_usr_preference_fragment, container, false);

        skipView = (TextView) view.findViewById(R.id.Id_preference_skip);

        allView = (TextView) view.findViewById(R.id.id_all_name);
        titleView = (TextView) view.findViewById(R.id.id_title_tv);
        femaleView = (TextView) view.findViewById(R.id.id_female_name);
        maleView = (TextView) view.findViewById(R.id.id_male_name);

        // A new empty set each time the view is created, so the toggles below start with no bits
        // set.
        selection = new FlagSet();

        skipView.setOnClickListener(this);
        allView.setOnClickListener(this);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);

        return view;
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.select_book_title);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.select_book_title);
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Rapid repeat taps are dropped here, but the tracking call after this block still runs
        // for them.
        if (!Util.inQuickClick()) {
            if (view.getId() == R.id.Id_preference_skip) {
                disableClicks(femaleView, maleView, skipView);
                mPresenter.sendPreferenceComplete(-2); // -2 表示选择了跳过
                reportClick("跳过");
            } else if (view.getId() == R.id.id_all_name) {
                disableClicks(femaleView, maleView, skipView);
                // FLAG_TWO_BITS is 0x3, the male and female bits together, so the flag sent is 3.
                selection.addFlag(FlagSet.FLAG_TWO_BITS);
                mPresenter.sendPreferenceComplete(selection.getFlags());
                reportClick(view.getId() == R.id.id_all_name ? "随便看看" : "跳过");

                if (view.getId() == R.id.id_all_name){
                    mPresenter.reportPreference("3");
                }

            } else if (view.getId() == R.id.id_female_name) {
                disableClicks(femaleView, maleView, skipView);
                // On the empty set the toggle adds the bit, so the flag sent is 2; the male branch
                // likewise sends 1.
                toggleSelection(FlagSet.FLAG_2);
                mPresenter.sendPreferenceComplete(selection.getFlags());
                reportClick("女频");

                mPresenter.reportPreference("2");
            } else if (view.getId() == R.id.id_male_name) {
                disableClicks(femaleView, maleView, skipView);
                toggleSelection(FlagSet.FLAG_1);
                mPresenter.sendPreferenceComplete(selection.getFlags());
                reportClick("男频");

                mPresenter.reportPreference("1");
            }

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
    /* 禁止再次点击并显示加载中 */
    public void resetPreference(int flag) {

        disableClicks(femaleView, maleView, skipView);
        showLoading();
    }

    private void setViewsEnabled(boolean appear, View... views) {
    }

    /**
     * Flips one bit: removed if set, otherwise added; does nothing before onCreateView has created
     * the set.
     */
    private void toggleSelection(int flag) {
        if (null == selection) {
            return;
        }

        if (selection.hasFlag(flag)) {
            selection.removeFlag(flag);
        } else {
            selection.addFlag(flag);
        }
    }

    /**
     * Swaps the skip label for a loading text and drops its icons; does nothing when the view was
     * never inflated.
     */
    private void showLoading() {
        if (skipView != null) {
            skipView.setText(R.string.select_usr_preference_loading);
            skipView.setCompoundDrawables(null, null, null, null);
    }
}
    /**
     * Makes each non-null view unclickable so later taps no longer reach onClick; null entries are
     * skipped.
     */
    private void disableClicks(View... views) {
        if (views == null) {
            return;
        }
        for (View v : views) {
            if (v != null) {
                v.setClickable(false);
            }
        }
    }

}
