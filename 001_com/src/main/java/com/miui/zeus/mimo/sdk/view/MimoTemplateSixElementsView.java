package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.Res;
import com.vellelor.iReaderFree.R;

/**
 * The six elements an app ad must show: app name, developer and version as text, and links to
 * the privacy policy, the permissions and the app's introduction. A link that starts with http
 * opens as a web link, another scheme as a deep link.
 */
public class MimoTemplateSixElementsView extends LinearLayout {
    private final TextView infoView;
    private final TextView privacyView;
    private final TextView permissionView;
    private final TextView introductionView;
    /**
     * The default is 60% white. A styled attribute can override it.
     */
    private int textColor = Color.parseColor("#99FFFFFF");
    private String privacy;
    private String permission;
    private String introduction;
    private ElementClickListener elementClickListener;
    private ItemClickListener itemClickListener;

    /**
     * Where a tapped element leads.
     */
    public interface ElementClickListener {
        void onOpenLink(View view, String link);

        void onOpenDeepLink(View view, String deeplink);

        void onOpenWebLink(View view, String webLink);
    }

    /**
     * Which element was tapped, with its link.
     */
    public interface ItemClickListener {
        void onPrivacyClick(View view, String url);

        void onPermissionClick(View view, String url);

        void onIntroductionClick(View view, String url);
    }

    public MimoTemplateSixElementsView(Context context) {
        this(context, null);
    }

    public MimoTemplateSixElementsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Res.SixElementsView);
            // The color must be read before the views below are built, because text() copies
            // textColor when each view is created. A later change does not recolor them.
            textColor = a.getColor(Res.SixElementsView_sixElementsTextColor, textColor);
            a.recycle();
        }
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        infoView = text(context);
        addView(infoView);
        LinearLayout links = new LinearLayout(context);
        links.setOrientation(HORIZONTAL);
        links.setGravity(Gravity.CENTER);
        privacyView = link(context, R.string.mimo_six_elements_privacy);
        permissionView = link(context, R.string.mimo_six_elements_permission);
        introductionView = link(context, R.string.mimo_six_elements_introduction);
        links.addView(privacyView);
        links.addView(permissionView);
        links.addView(introductionView);
        addView(links);
        privacyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item listener is told first, then the link is opened. When both listeners
                // are set, both fire.
                if (itemClickListener != null) {
                    itemClickListener.onPrivacyClick(v, privacy);
                }
                open(v, privacy);
            }
        });
        permissionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onPermissionClick(v, permission);
                }
                open(v, permission);
            }
        });
        introductionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onIntroductionClick(v, introduction);
                }
                open(v, introduction);
            }
        });
    }

    private TextView text(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    private TextView link(Context context, int label) {
        TextView view = text(context);
        view.setText(label);
        // Each link gets 4 dp of padding on both sides.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        view.setPadding(pad, 0, pad, 0);
        return view;
    }

    private void open(View view, String link) {
        if (elementClickListener == null || TextUtils.isEmpty(link)) {
            return;
        }
        if (link.startsWith("http://") || link.startsWith("https://")) {
            elementClickListener.onOpenWebLink(view, link);
        } else if (link.contains("://")) {
            elementClickListener.onOpenDeepLink(view, link);
        } else {
            elementClickListener.onOpenLink(view, link);
        }
    }

    /**
     * Fills the elements; compact puts them on one line with the links.
     */
    public void setElements(String appName, String developer, String version, String privacy,
                            String permission, String introduction, boolean compact) {
        // The links are kept here and read when tapped, so a later call changes where an existing
        // tap leads.
        this.privacy = privacy;
        this.permission = permission;
        this.introduction = introduction;
        StringBuilder info = new StringBuilder();
        // Name, developer and version are joined with " | " and empty parts are skipped. For
        // example, "A", "", "C" gives "A | C", and all empty gives blank text.
        for (String part : new String[]{appName, developer, version}) {
            if (!TextUtils.isEmpty(part)) {
                if (info.length() > 0) {
                    info.append(" | ");
                }
                info.append(part);
            }
        }
        infoView.setText(info);
        // Compact mode sets this layout horizontal, putting the info text beside the links row.
        setOrientation(compact ? HORIZONTAL : VERTICAL);
        // A link with no URL is hidden, so it cannot be tapped.
        privacyView.setVisibility(TextUtils.isEmpty(privacy) ? GONE : VISIBLE);
        permissionView.setVisibility(TextUtils.isEmpty(permission) ? GONE : VISIBLE);
        introductionView.setVisibility(TextUtils.isEmpty(introduction) ? GONE : VISIBLE);
    }

    /**
     * Both setters share one name and differ only in parameter type. Passing a bare null therefore
     * does not compile without a cast.
     */
    public void setOnItemClickListener(ElementClickListener listener) {
        this.elementClickListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
