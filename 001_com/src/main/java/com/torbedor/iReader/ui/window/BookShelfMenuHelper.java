/*
 * Builds the bookshelf drop-down menu view and sends its item clicks to one ButtonClickListener
 * set from outside. getRootView inflates the day or night layout depending on the general config's
 * night flag. It looks up each entry, gives it an integer tag and attaches the shared
 * clickListener, so a receiver tells entries apart by tag, not by view. The grid-mode flag and
 * shelf item count passed to the constructor decide which entries show. highLightSubscribeMgr only
 * has an effect after getRootView has set subscribeView.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.ui.view.HighLightTextView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import app.lifecycle.ButtonClickListener;

public class BookShelfMenuHelper {
    private Context context;
    private ButtonClickListener bottomClickListener;
    private boolean gridMode;
    private int shelfItemCount;
    private LinearLayout rootLayout;
    private TextView managerView;
    private TextView gridItemView;
    private TextView listItemView;
    private TextView sortLetterView;
    private TextView sortTimeView;
    private TextView cloudView;
    private TextView localView;
    private TextView wifiView;
    private TextView subscribeView;
    private TextView unusedMenuView;
    /**
     * Every entry and the root layout share this listener. It passes the clicked view to
     * bottomClickListener when one is set, then reports the click to the analytics helper in
     * either case.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (bottomClickListener != null) {
                bottomClickListener.onClick(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Only stores the arguments; no view exists until getRootView runs. Each call to getRootView
     * inflates a fresh layout and replaces the stored view fields.
     */
    public BookShelfMenuHelper(Context context, boolean isGridMode, int shelfItemCount) {
        this.context = context;
        this.gridMode = isGridMode;
        this.shelfItemCount = shelfItemCount;
    }

    public ViewGroup getRootView() {
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate((ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? R.layout.bookshelf_menu_night : R.layout.bookshelf_menu), null);
        // The root itself is clickable and has its own tag, so a tap on the menu background also
        // reaches the listener.
        rootLayout.setTag(22);
        rootLayout.setOnClickListener(clickListener);

        gridItemView = (TextView) rootLayout.findViewById(R.id.Id_shelf_menu_grid);
        gridItemView.setTag(13);
        gridItemView.setOnClickListener(clickListener);
        listItemView = (TextView) rootLayout.findViewById(R.id.Id_shelf_menu_list);
        listItemView.setTag(17);
        listItemView.setOnClickListener(clickListener);
        // Exactly one of the grid and list entries is visible: grid when gridMode is true, list
        // otherwise.
        if (gridMode) {
            gridItemView.setVisibility(View.VISIBLE);
            listItemView.setVisibility(View.GONE);
        } else {
            gridItemView.setVisibility(View.GONE);
            listItemView.setVisibility(View.VISIBLE);
        }
        managerView = (TextView) rootLayout.findViewById(R.id.Id_shelf_menu_manager);
        managerView.setTag(14);
        managerView.setOnClickListener(clickListener);
        sortLetterView = (TextView) rootLayout.findViewById(R.id.Id_shelf_menu_sort_letter);
        sortLetterView.setTag(18);
        sortLetterView.setOnClickListener(clickListener);
        sortTimeView = (TextView) rootLayout.findViewById(R.id.Id_shelf_menu_sort_time);
        sortTimeView.setTag(19);
        sortTimeView.setOnClickListener(clickListener);

        subscribeView = (TextView) rootLayout.findViewById(R.id.Id_shelf_menu_subscribe);
        // Subscribe is made visible whatever the layout's default is, so it stays shown even when
        // the branch below hides other entries.
        subscribeView.setVisibility(View.VISIBLE);
        subscribeView.setTag(21);
        subscribeView.setOnClickListener(clickListener);
        // With an empty shelf only the subscribe entry stays, pushed down a little
        if (shelfItemCount <= 0) {
            managerView.setVisibility(View.GONE);
            gridItemView.setVisibility(View.GONE);
            listItemView.setVisibility(View.GONE);
            // The cast expects subscribeView's parent to be a LinearLayout. The params are edited
            // and set back so the new 10 dip top margin, converted by Util.dipToPixel2, takes
            // effect.
            LinearLayout.LayoutParams subscribeParams = (LinearLayout.LayoutParams) subscribeView
                    .getLayoutParams();
            subscribeParams.topMargin = Util.dipToPixel2(10);
            subscribeView.setLayoutParams(subscribeParams);
        }
        cloudView = (TextView) rootLayout.findViewById(R.id.Id_shelf_menu_cloud);
        cloudView.setTag(15);
        cloudView.setOnClickListener(clickListener);
        localView = (TextView) rootLayout.findViewById(R.id.Id_shelf_menu_local);
        localView.setTag(9);
        localView.setOnClickListener(clickListener);
        wifiView = (TextView) rootLayout.findViewById(R.id.Id_shelf_menu_wifi);
        wifiView.setTag(8);
        wifiView.setOnClickListener(clickListener);
        return rootLayout;
    }

    public void highLightSubscribeMgr() {
        // Highlighting happens only when the layout supplies a HighLightTextView. Otherwise the
        // call does nothing, including before getRootView runs, while subscribeView is still null.
        if (subscribeView instanceof HighLightTextView) {
            HighLightTextView textView = (HighLightTextView) subscribeView;
            textView.setHighLight(true);
        }
    }

    /**
     * The field is read on each click, so replacing the listener later also redirects clicks from
     * views already built.
     */
    public void setIBottomClickListener(ButtonClickListener l) {
        bottomClickListener = l;
    }
}
