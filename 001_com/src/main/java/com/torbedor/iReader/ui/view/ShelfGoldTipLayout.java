/*
 * A clickable tip card that inflates main_gold_tip_layout, shows a reward message built from two
 * counts, and reports click and exposure events carrying the same payload. setGoldData stores the
 * counts that both the text and buildTrackData read, so events sent before it carry 0 for both.
 * onClick passes the click to an outside listener after a quick-click check and then sends
 * "click_item". onExpose sends "get_item" whenever the caller decides the tip has been shown.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ShelfGoldTipLayout extends ConstraintLayout implements View.OnClickListener {
    private TextView goldTextView;
    private View.OnClickListener clickListener;
    private int contentNumber;
    private int rewardAmount;

    public ShelfGoldTipLayout(Context context) {
        this(context, null);
    }

    public ShelfGoldTipLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfGoldTipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @NonNull
    private JSONObject buildTrackData() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("position","readcoin");
        jsonObject.put("reward_type1","金币");
        jsonObject.put("content_number",contentNumber);
        jsonObject.put("reward_amount1",rewardAmount);
        return jsonObject;
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.main_gold_tip_layout,this);
        setBackground(Util.getShapeRoundBg(0x00000000,0, Util.dipToPixel2(12),0xFF999999));
        // The layout params are built as FrameLayout params with 12dp side margins, and a parent
        // may replace them.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = Util.dipToPixel2(12);
        setLayoutParams(params);

        goldTextView = findViewById(R.id.Id_read_gold_tv);
        // The card listens to itself so tracking always runs; external code hooks in through
        // setOnTipClickListener instead of replacing this listener.
        setOnClickListener(this);
    }

    public void setOnTipClickListener(OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    public void setGoldData(int newContentNumber,int newRewardAmount){
        this.contentNumber = newContentNumber;
        this.rewardAmount = newRewardAmount;
        // The format string receives contentNumber and then rewardAmount in that order, and the
        // result is parsed as HTML so the resource can carry markup.
        goldTextView.setText(Html.fromHtml(String.format(APP.getString(R.string.main_bottom_readtime_gold_str),contentNumber,rewardAmount)));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A rapid repeat tap skips both the outside listener and the click_item event, but still
        // reaches trackViewOnClick before returning.
        if (Util.inQuickClick()){
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (clickListener != null){
            clickListener.onClick(v);
        }


        // Any failure while building or sending the event is swallowed, so tracking never
        // interrupts the click.
        try {
            final JSONObject jsonObject = buildTrackData();
            SensorsDataHelper.trackWithPageCheck("click_item",jsonObject);
            if (PluginRely.isDebuggable()){
                LOG.D("gold_recon","点击布点：" + jsonObject.toString());
            }
        } catch (Exception e) {
        }
        // Reached on the normal path, so trackViewOnClick runs exactly once per tap on either
        // exit.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Has no quick-click guard; every call sends one get_item event with the current counts.
     */
    public void onExpose(){

        try {
            final JSONObject jsonObject = buildTrackData();
            SensorsDataHelper.trackWithPageCheck("get_item",jsonObject);
            if (PluginRely.isDebuggable()){
                LOG.D("gold_recon","曝光布点：" + jsonObject.toString());
            }
        } catch (Exception e) {
        }
    }
}
