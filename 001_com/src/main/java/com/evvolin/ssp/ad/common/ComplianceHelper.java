package com.evvolin.ssp.ad.common;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.evvolin.ssp.ad.internal.listener.AdInteractionListener;

/**
 * The compliance line of a download ad (app name, version, developer, ... 丨权限丨隐私丨功能介绍).
 * The last three items are links that go to the ad's listener.
 */
public class ComplianceHelper {
    /** Id of the compliance text view inside an ad view. */
    public static final int COMPLIANCE_VIEW_ID = 920101;
    private static final String[] ITEMS = {"权限", "隐私", "功能介绍"};

    private final String appInfo;

    public ComplianceHelper(String appInfo) {
        this.appInfo = appInfo == null ? "" : appInfo;
    }

    /** The view the compliance line is shown in, to be filled by setDownloadAppInfo. */
    public static TextView getComplianceLayout(Context context) {
        TextView textView = new TextView(context);
        textView.setId(COMPLIANCE_VIEW_ID);
        textView.setTextSize(8);
        textView.setTextColor(Color.WHITE);
        textView.setShadowLayer(4, 0, 1, 0x66000000);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    /** The line with the trailing items as links; a null listener leaves them plain. */
    public CharSequence generalDefaultSpan(final AdInteractionListener listener) {
        SpannableString span = new SpannableString(appInfo);
        if (listener == null) {
            return span;
        }
        for (final String item : ITEMS) {
            int start = appInfo.lastIndexOf(item);
            if (start < 0) {
                continue;
            }
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onComplianceItemClick(item);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.WHITE);
                    ds.setUnderlineText(true);
                }
            }, start, start + item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
