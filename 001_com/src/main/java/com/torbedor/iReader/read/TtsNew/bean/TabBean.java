package com.torbedor.iReader.read.TtsNew.bean;

import android.view.View;

/** A titled page of a tabbed bottom sheet. */
public class TabBean {
    private String title;
    /**
     * The page's content, shown under the tab with this title.
     */
    private View view;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public View getView() { return view; }
    public void setView(View view) { this.view = view; }
}
