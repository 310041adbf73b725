package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/**
 * A settings row with a switch. The switch widget of the row on screen is reachable through
 * getSwitchView (null while the row is not shown).
 */
public class PreferenceSwitch extends SwitchPreference {

    private CompoundButton mSwitchView;

    public PreferenceSwitch(Context context) {
        super(context);
    }

    public PreferenceSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only sets the title.
     */
    public void setSwitchTitle(CharSequence title) {
        setTitle(title);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Looked up on every bind, because the row view can be recycled; it holds the switch of
        // the row bound last.
        mSwitchView = findSwitch(view);
    }

    private static CompoundButton findSwitch(View view) {
        // Depth-first: the first CompoundButton found is taken, so a checkbox placed before the
        // switch would be returned.
        if (view instanceof CompoundButton) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CompoundButton found = findSwitch(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public CompoundButton getSwitchView() {
        return mSwitchView;
    }

    /**
     * Returns the same view as getSwitchView.
     */
    public CompoundButton getSwitchButton() {
        return mSwitchView;
    }
}
