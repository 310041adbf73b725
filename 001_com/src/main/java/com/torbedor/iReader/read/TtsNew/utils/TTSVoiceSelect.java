package com.torbedor.iReader.read.TtsNew.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Bottom-sheet content for choosing the TTS voice: a local / online mode switch and the voices of
 * the chosen mode. The listener decides whether a mode switch is allowed and applies a voice.
 */
public class TTSVoiceSelect {

    public interface OnTTSVoiceChangedListener {
        /** @return false to refuse the switch (e.g. online mode without network) */
        boolean onTTSChangeMode(int newMode, String voiceId);

        void onTTSChangeVoice(int newMode, String voiceId, String voiceStr);
    }

    /**
     * Mode values passed to the listener and used to pick the id and name arrays.
     */
    public static final int MODE_LOCAL = 0;
    public static final int MODE_ONLINE = 1;

    private static final int COLOR_NORMAL = Color.parseColor("#222222");
    private static final int COLOR_SELECTED = Color.parseColor("#E8554D");

    private final Context mContext;
    /**
     * Empty arrays by default so that changeMode can iterate before init or after null input.
     */
    private String[] mLocalIds = new String[0];
    private String[] mLocalNames = new String[0];
    private String[] mOnlineIds = new String[0];
    private String[] mOnlineNames = new String[0];
    private boolean mOnlyOnline;
    private int mMode;
    private String mLocalVoiceId;
    private String mOnlineVoiceId;
    private OnTTSVoiceChangedListener mListener;

    private LinearLayout mRoot;
    private TextView mLocalTab;
    private TextView mOnlineTab;
    private LinearLayout mVoiceList;

    public TTSVoiceSelect(Context context) {
        mContext = context;
    }

    public void init(String[] localIds, String[] localNames, String[] onlineIds, String[] onlineNames,
                     boolean onlySupportOnline) {
        mLocalIds = localIds == null ? new String[0] : localIds;
        mLocalNames = localNames == null ? new String[0] : localNames;
        mOnlineIds = onlineIds == null ? new String[0] : onlineIds;
        mOnlineNames = onlineNames == null ? new String[0] : onlineNames;
        mOnlyOnline = onlySupportOnline;
    }

    public void setCheckedTTS(int mode, String localVoiceId, String onlineVoiceId) {
        // When only online voices are supported, the mode is online whatever the caller passes.
        mMode = mOnlyOnline ? MODE_ONLINE : mode;
        mLocalVoiceId = localVoiceId;
        mOnlineVoiceId = onlineVoiceId;
    }

    public void setOnTTSVoiceChangedListener(OnTTSVoiceChangedListener listener) {
        mListener = listener;
    }

    /** Builds the views; call after {@link #init} and {@link #setCheckedTTS}. */
    public void build() {
        // Each call creates new views and replaces mRoot. A root that was built earlier stays in
        // its parent.
        mRoot = new LinearLayout(mContext);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(mContext);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        tabs.setGravity(Gravity.CENTER);
        // The local tab is created even when it is not added, so changeMode can color it without
        // null checks.
        mLocalTab = createTab("本地语音", MODE_LOCAL);
        mOnlineTab = createTab("在线语音", MODE_ONLINE);
        if (!mOnlyOnline) {
            tabs.addView(mLocalTab, new LinearLayout.LayoutParams(0, dp(44), 1f));
        }
        tabs.addView(mOnlineTab, new LinearLayout.LayoutParams(0, dp(44), 1f));
        mRoot.addView(tabs);
        ScrollView scroll = new ScrollView(mContext);
        mVoiceList = new LinearLayout(mContext);
        mVoiceList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mVoiceList);
        mRoot.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(260)));
        changeMode();
    }

    private TextView createTab(String text, final int mode) {
        TextView tab = new TextView(mContext);
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab already selected does nothing and does not call the listener.
                if (mode == mMode) {
                    return;
                }
                String voiceId = mode == MODE_LOCAL ? mLocalVoiceId : mOnlineVoiceId;
                // With no listener the switch is always allowed. With one, the mode changes only
                // when it returns true.
                if (mListener == null || mListener.onTTSChangeMode(mode, voiceId)) {
                    mMode = mode;
                    changeMode();
                }
            }
        });
        return tab;
    }

    /** Shows the tab and the voices of the current mode. */
    public void changeMode() {
        // Before build only the state changes; build shows it later.
        if (mRoot == null) {
            return;
        }
        mLocalTab.setTextColor(mMode == MODE_LOCAL ? COLOR_SELECTED : COLOR_NORMAL);
        mOnlineTab.setTextColor(mMode == MODE_ONLINE ? COLOR_SELECTED : COLOR_NORMAL);
        mVoiceList.removeAllViews();
        final String[] ids = mMode == MODE_LOCAL ? mLocalIds : mOnlineIds;
        final String[] names = mMode == MODE_LOCAL ? mLocalNames : mOnlineNames;
        String checked = mMode == MODE_LOCAL ? mLocalVoiceId : mOnlineVoiceId;
        for (int i = 0; i < ids.length; i++) {
            final String id = ids[i];
            // When there are fewer names than ids, the id is shown as the row's text.
            final String name = i < names.length ? names[i] : id;
            TextView row = new TextView(mContext);
            row.setText(name);
            row.setTag(id);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(20), 0, dp(20), 0);
            // A null checked id marks no row.
            row.setTextColor(id.equals(checked) ? COLOR_SELECTED : COLOR_NORMAL);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Only reports the tap. The row is marked only when changeVoiceSuccess is
                        // called afterwards.
                        mListener.onTTSChangeVoice(mMode, id, name);
                    }
                }
            });
            mVoiceList.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
    }

    /** Marks the voice as the checked one of the current mode. */
    public void changeVoiceSuccess(String voiceId) {
        // The id is stored for the mode shown now, not for the mode the voice was picked in.
        if (mMode == MODE_LOCAL) {
            mLocalVoiceId = voiceId;
        } else {
            mOnlineVoiceId = voiceId;
        }
        changeMode();
    }

    public View getVoiceView() {
        if (mRoot == null) {
            build();
        }
        return mRoot;
    }

    public void onRelease() {
        mListener = null;
        // Detaches the root and drops it, so the next getVoiceView builds fresh views.
        if (mRoot != null && mRoot.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
        mRoot = null;
    }

    private int dp(int v) {
        // Rounds to the nearest pixel. At density 2.625, 44 dp is 115.5 + 0.5, giving 116 px.
        return (int) (v * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
