/*
 * Holds a list panel's title and its paging, scroll and selection state, together with either a
 * RecyclerView or a plain ViewGroup container. The constructors that take a RecyclerView or an
 * adapter all delegate to the four-argument one. That constructor wraps the adapter in a
 * RecyclerAdapterWrapper and sets up a vertical linear list. The ViewGroup constructor only stores
 * the container, so the RecyclerView accessors then see null.
 */
package com.dorvadex.ddRead.i11IIiii;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.read.TtsNew.ui.view.RecyclerAdapterWrapper;

public class RecyclerPanel {

    public static final String ICON_FIELD_NAME = "icon";

    public static final String CONTENT_FIELD_NAME = "mContent";

    public final int pageSize = 30;

    private final Context context;

    private String title;

    /**
     * Set only by the ViewGroup constructor; the other constructors set up a RecyclerView instead.
     */
    private ViewGroup container;

    private RecyclerView recyclerView;

    /**
     * State kept for callers; this class itself only stores it and returns it through its getter
     * and setter.
     */
    private int startIndex;

    /**
     * Exposed as getPageCount and setPageCount; it starts at 0 and changes only through
     * setPageCount.
     */
    private int loadedCount = 0;

    /**
     * Public as well as reachable through a getter and setter, so callers may also write it
     * directly.
     */
    public int scrollOffset = 0;

    private int selectedIndex = 0;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Unwraps the adapter installed by setupRecyclerView. The panel must have been built with a
     * RecyclerView or adapter constructor: the ViewGroup constructor leaves recyclerView null, and
     * the cast expects the wrapper installed there.
     */
    public RecyclerView.Adapter getAdapter() {
        return ((RecyclerAdapterWrapper) recyclerView.getAdapter()).getWrappedAdapter();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public String getTitle() {
        return title;
    }


    public int getStartIndex() {
        return startIndex;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public int getPageCount() {
        return loadedCount;
    }

    public void refresh() {
        // Notifies the installed wrapper rather than the wrapped adapter; the null checks make
        // this do nothing for container-based panels.
        if (getRecyclerView() != null && getRecyclerView().getAdapter() != null)
            getRecyclerView().getAdapter().notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setPageCount(int count) {
        this.loadedCount = count;
    }

    /**
     * Uses the supplied RecyclerView or, when it is null, creates one that fills its parent.
     * Either way the adapter is wrapped and the view gets a vertical LinearLayoutManager.
     */
    private void setupRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        if (recyclerView == null) {
            this.recyclerView = new RecyclerView(context);
            this.recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            this.recyclerView = recyclerView;
        }
        RecyclerAdapterWrapper wrapper = new RecyclerAdapterWrapper(adapter);
        this.recyclerView.setAdapter(wrapper);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Turns off overscroll effects, and the null item animator turns off change and move
        // animations, so a refresh redraws items at once.
        this.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.recyclerView.setItemAnimator(null);
    }

    public RecyclerPanel(Context context, String title) {
        this(context, title, null, null);
    }

    public RecyclerPanel(Context context, String title, RecyclerView.Adapter adapter) {
        this(context, title, null, adapter);
    }

    public RecyclerPanel(Context context, String title, RecyclerView recyclerView) {
        this(context, title, recyclerView, null);
    }

    public RecyclerPanel(Context context, String title, RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        this.title = title;
        // context must be assigned before setupRecyclerView, which uses it to build the
        // RecyclerView and the LinearLayoutManager.
        this.context = context;
        setupRecyclerView(recyclerView, adapter);
    }
    public ViewGroup getContainer() {
        return container;
    }

    /**
     * Leaves recyclerView null, so getAdapter cannot be used on this panel and refresh does
     * nothing.
     */
    public RecyclerPanel(Context context, String title, ViewGroup container) {
        this.title = title;
        this.context = context;
        this.container = container;
    }
}
