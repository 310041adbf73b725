/*
 * Shows a modal red-envelope dialog that offers to double a gold amount by watching a rewarded
 * video ad, then reports the watched video and shows the coins granted. The constructor inflates
 * the views and wires the dismiss and back-key handling, onCreate binds the texts and click
 * listeners, and show sizes the window and sends the show events. A tap on the video button starts
 * a "VIDEO_RED_PKG" video with a static VideoResultCallback, which keeps the reward reply until
 * the dismiss reply arrives. setTrackParams should run before show, because show already sends
 * events that use page, position and adSource.
 */
package com.torbedor.iReader.task.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.reading.net.RewardVideoReporter;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RedEnvelopeDialog extends Dialog implements View.OnClickListener {
    
    /**
     * Held only while the dialog is open; onDismiss uses it to close the navigation bar on the
     * reading page and then sets it to null.
     */
    private Activity activity;
    /**
     * onStart fires before the video plays and again before the follow-up coin dialog; onFinish
     * fires on each live video callback reply and when the coin dialog closes, so a caller can
     * pair the two around each overlay.
     */
    public interface RewardListener{
        void onStart();
        void onFinish();
    }
    
    private TextView  goldNumView;
    private TextView  videoBtn;
    private TextView  descView;
    private ImageView closeView;
    
    private RewardListener listener;
    private View           contentView;
    
    /**
     * Passed to the video request and to the ad entrance event in show; stays null unless
     * setTrackParams is called.
     */
    private String adSource;//广告来源
    /**
     * Shown as given in goldNumView when onCreate runs.
     */
    private String goldText;
    
    /**
     * page and position only feed the tracking JSON and the coin dialog's event params.
     */
    private String page;
    private String position;
    
    /**
     * Views are inflated here so the fields exist before onCreate, which is where the content view
     * is actually attached.
     */
    public RedEnvelopeDialog(@NonNull Activity activity, String goldText) {
        super(activity,R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = activity;
        this.goldText = goldText;
        initView(activity);
    }
    
    private void logDebug(String tag, String info) {
    }

    /**
     * Posts dismiss through PluginRely.runOnUiThread so the video callback path can dismiss
     * without knowing which thread it is on.
     */
    private void dismissSafely(){
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RedEnvelopeDialog.this.dismiss();
            }
        });
    }
    
    protected void initView(Activity context) {
        contentView = View.inflate(context, R.layout.layout_red_envelopes_dialog, null);
        NightShadowLinearLayout vgNightContainer = (NightShadowLinearLayout) contentView.findViewById(R.id.Id_common_content_layout);
        // Rounds the container corners with a 12dp radius converted to pixels.
        vgNightContainer.setCorners(Util.dipToPixel(APP.getResources(), 12), 0xf);
        
        goldNumView = (TextView) contentView.findViewById(R.id.Id_gold_num);
        videoBtn = (TextView) contentView.findViewById(R.id.Id_red_envelopes_video_btn);
        descView = (TextView) contentView.findViewById(R.id.Id_red_envelopes_des);
        closeView = (ImageView) contentView.findViewById(R.id.Id_red_envelopes_close);
        
        // Outside taps do nothing; the dialog closes only through the close icon, the back key or
        // the video flow.
        setCanceledOnTouchOutside(false);
        
        // Runs on every dismissal path: it re-hides the navigation bar when on the reading page,
        // drops the activity reference and clears the global flag that show set.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (PluginRely.isReadingPage() && activity != null) {
                    SystemBarUtil.closeNavigationBar(activity);
                }
                activity = null;
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        
        setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming back (returning true) stops the default cancel, so dismiss runs once
                // and the press is logged as a close click; any other key gets default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    RedEnvelopeDialog.this.dismiss();
                    trackClickEvent("关闭");
                    return true;
                }
                return false;
            }
        });
    }
    
    /**
     * Sends a click_Window event whose button field is the given label; any JSON or tracking
     * exception is printed and swallowed so tracking cannot break the click.
     */
    public void trackClickEvent(String event){
        try {
            JSONObject object = new JSONObject();
            object.put("page", page);
            object.put("block", "弹窗");
            object.put("position", position);
            object.put("content", "红包");
            object.put("button", event);
            MineRely.sensorsTrack("click_Window", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same fields as the click event without a button, sent as popup_Window from show.
     */
    public void trackPopupShow() {
        try {
            JSONObject object = new JSONObject();
            object.put("page", page);
            object.put("block", "弹窗");
            object.put("position", position);
            object.put("content", "红包");
            MineRely.sensorsTrack("popup_Window", object);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 设置埋点参数
     */
    public void setTrackParams(String page,String position,String adSource){
        this.page = page;
        this.position = position;
        this.adSource = adSource;
    }
    
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Inside the quick-click window only the click tracking runs, so a double tap cannot start
        // two videos.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == closeView) {
            RedEnvelopeDialog.this.dismiss();
            trackClickEvent("关闭");
        } else if (v == videoBtn) {
            // If VideoAdHelper does not allow the scene, the tap does nothing beyond tracking.
            if (VideoAdHelper.isShowVideo(VideoAdHelper.getVideoFreeType(), "VIDEO_RED_PKG", 100)) { //是否可以播放视频
                if (listener != null) {
                    listener.onStart();
                }
                trackClickEvent("领取");
                // The callback holds this dialog weakly, so a late ad reply does not keep the
                // dialog alive.
                VideoAdHelper.showVideoWithSource(VideoAdHelper.getVideoFreeType(), "VIDEO_RED_PKG", adSource, 100, new VideoResultCallback(RedEnvelopeDialog.this));
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    
    /**
     * Receives ad replies in two steps: a reward reply whose bundle is stored in the reward field,
     * and a later dismiss reply that acts on it. Once the dialog has been collected, every reply
     * is ignored.
     */
    public static class VideoResultCallback implements Callback {
        
        private WeakReference<RedEnvelopeDialog> mContext;
        private Bundle                           reward;
        
        public VideoResultCallback(RedEnvelopeDialog context) {
            mContext = new WeakReference<>(context);
        }
        
        @Override
        public void onReply(Bundle bundle, Object... params) {
            if (bundle == null) {
                return;
            }
            // The dialog may already be collected by the time the ad returns; in that case no
            // listener or report runs.
            RedEnvelopeDialog redEnvelopeDialog = mContext.get();
            if (redEnvelopeDialog == null)
                return;
            
            // Called for each live reply, even one with an empty type, so onFinish can fire more
            // than once per video.
            if (redEnvelopeDialog.listener != null) {
                redEnvelopeDialog.listener.onFinish();
            }
            
            String replyType = bundle.getString("video_callback_type", "");
            if (TextUtils.isEmpty(replyType)) {
                LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
                return;
            }
            // The bundle is copied because it is only read later, when the dismiss reply comes in.
            if (replyType.equalsIgnoreCase("param_video_callback_reward")) {
                //保存奖励结果，在dismiss回调中使用
                reward = new Bundle(bundle);
            } else if (replyType.equalsIgnoreCase("param_video_callback_dismiss")) {
                // If no reward reply came first, result is false and videoId is "", so the else
                // branch only closes the dialog.
                boolean result = reward == null ? false : reward.getBoolean("reward_video_result");
                String videoId = reward == null ? "" : reward.getString("param_video_setting_id");
                redEnvelopeDialog.logDebug("GZGZ_VIDEO", "收到看视频结果：" + result + "--视频ID： " + videoId);
                if (result) {
                    // The reporter is created on first use and kept on the dialog for later
                    // videos.
                    if (redEnvelopeDialog.videoRequest == null){
                        redEnvelopeDialog.videoRequest = new RewardVideoReporter();
                    }
                    // The dialog closes before the report, so the result appears as a toast or as
                    // a separate coin dialog.
                    redEnvelopeDialog.dismissSafely();
                    redEnvelopeDialog.videoRequest.reportRewardVideo(videoId, "VIDEO_RED_PKG", false,
                            new RewardVideoReporter.ReportCallback() {
                                @Override
                                public void onError(int code, String msg) {
                                    // A code of -1 or an empty message shows the generic failure
                                    // string; otherwise the server message is shown.
                                    if (code == -1 || TextUtils.isEmpty(msg)) {
                                        APP.showToast(R.string.video_exchange_gold_fail);
                                    } else {
                                        APP.showToast(msg);
                                    }
                                }
                                
                                @Override
                                public void onSuccess(final VideoReportResponseBean data) {
                                    // A null body is still treated as success, with a toast only.
                                    if (data != null) {
                                        PluginRely.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The coin dialog attaches to the current foreground
                                                // activity, because this dialog's activity was
                                                // nulled on dismiss; with none, or one that is
                                                // finishing, only a toast is shown.
                                                Activity curr = PluginRely.getCurrActivity();
                                                if (curr == null || curr.isFinishing()) {
                                                    APP.showToast(R.string.video_exchange_gold_success);
                                                    return;
                                                }
                                                // onStart again here and onFinish in the coin
                                                // dialog's dismiss listener bracket the second
                                                // overlay.
                                                if (redEnvelopeDialog.listener != null) {
                                                    redEnvelopeDialog.listener.onStart();
                                                }
                                                CommonGoldCoinDialog goldCoinDialog = new CommonGoldCoinDialog(curr, 0, data.goldNum);
                                                goldCoinDialog.setEventParams(redEnvelopeDialog.page,redEnvelopeDialog.position);
                                                goldCoinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        if (redEnvelopeDialog.listener != null) {
                                                            redEnvelopeDialog.listener.onFinish();
                                                        }
                                                    }
                                                });
                                                goldCoinDialog.show();
                                            }
                                        });
                                    } else {
                                        APP.showToast(R.string.video_exchange_gold_success);
                                    }
                                }
                            });
                } else {
                    //看完视频未成功，需要隐藏对话框
                    redEnvelopeDialog.dismissSafely();
                }
            }
            
        }
    }
    
    /**
     * Created the first time a rewarded video is reported and reused after that.
     */
    private RewardVideoReporter videoRequest;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        videoBtn.setOnClickListener(this);
        closeView.setOnClickListener(this);
        
        // Set here rather than in the constructor because the content is attached only now.
        goldNumView.setText(goldText);
        
        if (PluginRely.getEnableNight()) {
            Util.setNightModeImageResource(closeView);
        }
        
        // A null bundle falls back to the fixed button text and the default description.
        Bundle text = VideoAdHelper.getVideoTextBundle(VideoAdHelper.getVideoFreeType(), "VIDEO_RED_PKG", 100);
        String keyDesc = "看小视频翻倍领取红包";
        if(text != null){
            String getText = text.getString("param_get_text");
            if(!TextUtils.isEmpty(getText)){
                StringBuilder btnTextBuilder = new StringBuilder();
                // Keeps at most the first four characters and breaks the line after the second:
                // "ABCDEF" gives "AB\nCD", "ABC" gives "AB\nC", and "AB" gives "AB\n".
                for (int i = 0; i < getText.length(); i++) {
                    btnTextBuilder.append(getText.charAt(i));
                    if (i == 1) {
                        btnTextBuilder.append("\n");
                    }
                    if (i == 3) {
                        break;
                    }
                }
                videoBtn.setText(btnTextBuilder.toString());
            }else{
                videoBtn.setText("立即\n翻倍");
            }
            String keyGetText = text.getString("param_get_slaveMsg"); 
            if(!TextUtils.isEmpty(keyGetText)){
                keyDesc = keyGetText;
            }
            // The description uses the slave message when it is non-empty and the default text
            // otherwise.
            descView.setText(keyDesc);
        }else{
            videoBtn.setText("立即\n翻倍");
            descView.setText(keyDesc);
        }
    }
    
    public void setRewardListener(RewardListener listener){
        this.listener = listener;
    }
    
    @Override
    public void show() {
        super.show();
        // Set after super.show and cleared in onDismiss, so other code can check whether a global
        // dialog is showing.
        GlobalFieldRely.isShowingGlobalDialog = true;
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // Width is 72% of the display width, truncated: a 1080px display gives 777px. Height
            // is a fixed 424dp in pixels.
            params.width = (int) (PluginRely.getDisplayWidth() * 0.72f);
            params.height = Util.dipToPixel2(424);
            dialogWindow.setAttributes(params);
        }
        trackPopupShow();
        // Sends the ad entrance event with the ad source, which is null if setTrackParams was
        // never called.
        ADEvent.adEvent2VideoEntrance(adSource);
    }
}
