package com.torbedor.iReader.online.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.ui.fragment.WebFragment;

/**
 * The base of the screens that show a web page in a WebFragment: it lays out the screen
 * (initContentView, initView) and opens the page of the intent ("url" and the other extras
 * WebFragment reads) as the first fragment, in contentLayout.
 */
public class ActivityOnline extends ActivityOnlineBase {

    /** The next web page that reports a load clears the history before it (set by the caller). */
    public static boolean S;
    /** The same for the fee pages. */
    public static boolean sNeedClearHistory;

    /** The container the page's fragment is shown in. */
    protected ViewGroup contentLayout;
    /** The page of the intent was loaded; screens that load it themselves use it once. */
    protected boolean hasLoadedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initContentView must come first, because initView and the fragment below use the layout
        // and contentLayout it sets.
        initContentView();
        initView();
        // A page is added only when the manager holds no fragment, so the screen never gets a
        // second page on top. With no manager, no page is shown at all.
        if (getCoverFragmentManager() != null && getCoverFragmentManager().getFragmentCount() == 0) {
            // A missing intent or extras gives an empty Bundle, so WebFragment gets no "url".
            Bundle args = getIntent() == null ? null : getIntent().getExtras();
            WebFragment fragment = WebFragment.newInstance(args == null ? new Bundle() : args);
            if (contentLayout != null) {
                // A subclass whose initContentView leaves contentLayout null has the page put in
                // the manager's own container.
                getCoverFragmentManager().startFragment(fragment, contentLayout);
            } else {
                getCoverFragmentManager().startFragment(fragment);
            }
        }
    }

    /** The screen's layout; the page goes into online_layout. */
    public void initContentView() {
        setContentView(R.layout.online);
        contentLayout = (ViewGroup) findViewById(R.id.online_layout);
    }

    /** Views the screen adds after its layout. */
    public void initView() {
    }

    /** The gap above the page's content. */
    public int getContentTopMargin() {
        return 0;
    }

    /** Whether the screen may be swiped away. */
    public void applyState(boolean state) {
        setGuestureEnable(state);
    }
}
