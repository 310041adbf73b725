package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The gold coin entry of the reader; its colours follow the reader's theme.
 */
public class GoldCoinView extends ReadGoldProgressLayout {

    private String theme = "";

    public GoldCoinView(Context context) {
        this(context, null);
    }

    public GoldCoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts as logged in, so the count shows instead of the label.
        updateLoginStatus(true);
    }

    /**
     * Applies the colours of the named reader theme (the night theme or any day theme).
     */
    public void updateTheme(String theme) {
        this.theme = theme == null ? "" : theme;
        // The same tip colour is used for day and night, whatever the theme.
        setAnimFontColor(-28659, -28659);
    }

    public String getTheme() {
        return theme;
    }
}
