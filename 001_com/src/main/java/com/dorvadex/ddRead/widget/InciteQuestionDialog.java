/*
 * Shows an ad question prompt whose layout is built from the "incitequestiondialog" JSON style and
 * fills its title and two answer buttons according to the question type. Show, answer and close
 * events go to n.a with adsObject and the question type. Clicking an answer marks the dialog
 * answered, dismisses it and tells the listener which option was chosen. The close icon dismisses
 * it and calls close without marking it answered. Views and click handlers exist only when the
 * style lookup in the constructor succeeds.
 */
package com.dorvadex.ddRead.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.qma.qm.h;
import com.telrono.advlib.__remote__.framework.Ch4omeFw.qma.a;
import com.telrono.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.telrono.advlib.__remote__.ui.banner.qmb.b;
import com.telrono.advlib.__remote__.ui.incite.video.n;
import com.telrono.advlib.__remote__.utils.g;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.Map;

public class InciteQuestionDialog extends a {
    private static final String TAG = "InciteQuestionDialog";
    public static final int REWARD_DELAY_SECONDS = 5;

    /**
     * Asks whether the video was interesting, while TYPE_INSTALL asks about installing an app; any
     * other value leaves the style's own texts.
     */
    public static final int TYPE_INTEREST = 1;

    public static final int TYPE_INSTALL = 2;

    private final Context context;
    private final int questionType;
    private AdsObject adsObject;
    private final QuestionListener listener;
    /**
     * Built once in the constructor with questionType under "opt_question_dialog_type" and sent
     * with every event.
     */
    private final Map<String, String> extraParams;

    /**
     * Set only by the two answer buttons and never reset, so closing through the icon leaves it
     * false.
     */
    private boolean answered = false;

    /**
     * Receives the chosen answer or the close action of the dialog.
     */
    public interface QuestionListener {
        void close();

        void onOptionSelected(View clickedView, boolean optionSelected);
    }

    public InciteQuestionDialog(Context context, int questionType, AdsObject adsObject, QuestionListener dialogAction) {
        super(context);
        this.context = context;
        this.questionType = questionType;
        this.adsObject = adsObject;
        listener = dialogAction;
        extraParams = new h.b<>()
                .a("opt_question_dialog_type", questionType)
                .a();

        // Touches outside do not dismiss, so the dialog ends through an answer or the close icon.
        setCanceledOnTouchOutside(false);
        b creator = new b(context, adsObject, null);
        JsonStyleBean styleBean = com.telrono.advlib.__remote__.ui.banner.qmb.qm.a.a("incitequestiondialog");
        // When no style is found, no content view is set and bindViews is skipped, so no click
        // handlers exist.
        if (styleBean != null) {
            View setRoot = creator.a(styleBean);
            setContentView(setRoot);
            bindViews(creator);
        }

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }


    /**
     * Expects the title, positive and negative texts in that order. With fewer than three strings
     * the out-of-range index is swallowed, so passing two sets only the title and the positive
     * text.
     */
    private void setTexts(TextView tvTitle, TextView tvPositive, TextView tvNegative, String... content) {
        try {
            tvTitle.setText(content[0]);
            tvPositive.setText(content[1]);
            tvNegative.setText(content[2]);
        } catch (Exception e) {
        }
    }

    private void bindViews(b creator) {
        ImageView ivClose = (ImageView) creator.a("image_close");
        View layoutPositive = creator.a("layout_interest");
        View layoutNegative = creator.a("layout_no_interest");
        TextView tvTip = (TextView) creator.a("text_reward");
        TextView tvTitle = (TextView) creator.a("text_title");
        TextView tvPositive = (TextView) creator.a("text_top_button");
        TextView tvNegative = (TextView) creator.a("text_bottom_button");

        tvTip.setText("回答问题即可提前5秒获得奖励");
        if (questionType == TYPE_INTEREST) {
            setTexts(tvTitle, tvPositive, tvNegative, "您认为该视频是否有趣？", "有趣，立即体验", "无趣，再多看看");
        } else if (questionType == TYPE_INSTALL) {
            setTexts(tvTitle, tvPositive, tvNegative, "您有一个支付宝红包是否想领取？", "想，安装app后领取", "不想，再多看看");
        }

        layoutPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Set before dismiss and the listener call, so isAnswered already reads true
                // inside onOptionSelected.
                answered = true;
                n.a(getContext(), adsObject, "question_dialog_click_positive", extraParams);
                dismiss();

                if (listener != null) {
                    listener.onOptionSelected(v, true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        layoutNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The negative answer also counts as answered; only the flag passed to the
                // listener differs.
                answered = true;
                n.a(getContext(), adsObject, "question_dialog_click_negative", extraParams);
                dismiss();

                if (listener != null) {
                    listener.onOptionSelected(v, false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Dismisses before reporting the close event and leaves answered unchanged.
                dismiss();
                n.a(getContext(), adsObject, "question_dialog_close", extraParams);
                if (listener != null) {
                    listener.close();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    public boolean isAnswered() {
        return answered;
    }


    @Override
    public void dismiss() {
        super.dismiss();
        g.a(TAG, "dismiss", new Object[0]);
    }

    @Override
    public void show() {
        // The window stays non-focusable while it becomes visible, so the immersive fullscreen
        // flags apply without the dialog taking focus at that moment. The flag is cleared right
        // after super.show() so the buttons can take input.
        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        super.show();

        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        g.a(TAG, "show", new Object[0]);
        // The show event goes out on every call, so showing the same dialog twice sends it twice.
        n.a(getContext(), adsObject, "question_dialog_show", extraParams);
    }


}
