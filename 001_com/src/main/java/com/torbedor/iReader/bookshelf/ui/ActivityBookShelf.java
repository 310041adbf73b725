package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.LaunchStateManager;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity;

import java.lang.ref.WeakReference;

/**
 * The home screen. It hosts MainTabFragment (shelf, store, welfare, discover, mine) as its root
 * page, opens the pages that the start intent and later intents ask for through
 * BookShelfActivityLauncher, and gives the book screens its handler (APP.mBookShelfHandler).
 */
public class ActivityBookShelf extends ActivityBase {

    private static final String TAG = "ActivityBookShelf";

    /** Whether a home screen exists (created and not yet destroyed). */
    public static volatile boolean isBookShelfAlive;

    /**
     * A weak reference, so the static field never keeps a destroyed home screen alive.
     */
    private static WeakReference<ActivityBase> sInstanceRef = new WeakReference<>(null);

    private FrameLayout mContainer;
    private MainTabFragment mMainTabFragment;

    public static WeakReference<ActivityBase> getInstanceRef() {
        return sInstanceRef;
    }

    /** The living home screen, or null inside the reference. */
    public static WeakReference<ActivityBase> getCurrentActivityRef() {
        return sInstanceRef;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBookShelfAlive = true;
        sInstanceRef = new WeakReference<ActivityBase>(this);
        // Set before the fragment starts, so the pages it opens already find the handler.
        APP.mBookShelfHandler = getHandler();
        LaunchStateManager.setState(1);

        mContainer = new NightAnimateMainTabFrameLayout(this);
        mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mContainer);

        mMainTabFragment = new MainTabFragment();
        // The extras are copied so the fragment's arguments never change the intent's Bundle.
        // Saved state is put over them, so its keys win on a clash.
        Bundle args = getIntent() != null && getIntent().getExtras() != null
                ? new Bundle(getIntent().getExtras()) : new Bundle();
        if (savedInstanceState != null) {
            args.putAll(savedInstanceState);
        }
        mMainTabFragment.setArguments(args);
        // Hosted by hand, with no FragmentManager, which is why the lifecycle calls below are
        // passed on to it.
        getCoverFragmentManager().startRootFragmentByHand(mMainTabFragment, mContainer);

        // Runs after the root page starts, so the pages the intent asks for open over it.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() would still return the first intent.
        setIntent(intent);
        handleIntent(intent);
        // The one home screen, brought back by jumpToMainPage, shows the tab it asks for.
        int navPosition = intent == null ? -1 : intent.getIntExtra("navPosition", -1);
        if (navPosition > -1) {
            mMainTabFragment.selectTab(navPosition);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            BookShelfActivityLauncher.handleIntent(this, intent);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /** The tab switches of PluginRely.switchTab and switchTabWithBundle (its action ends with a space). */
    @Override
    protected IntentFilter getIntentFilter() {
        return ACTION.getIntentFilter("action_select_switch_tab", "action_select_switch_tab_with_bundle ");
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        // A missing extra selects tab 0.
        int tabPosition = intent.getIntExtra("tabPosition", 0);
        // Compared with the same trailing space as the filter; without it, the call would fall to
        // selectTab and lose its extras.
        if ("action_select_switch_tab_with_bundle ".equals(intent.getAction())) {
            mMainTabFragment.selectTabWithArgs(tabPosition, null, intent.getExtras());
        } else {
            mMainTabFragment.selectTab(tabPosition);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 185: // MainTabFragment: back on the shelf while the gender pick was never shown
            case 186: // the same, back on the store
                startActivity(new Intent(this, SelectBookActivity.class));
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag stays true from resume until stop, so a page covering part of the screen (pause
        // only) leaves it set.
        APP.sIsFontground = true;
        // MainTabFragment is hosted by hand (no FragmentManager resumes it): it and its tab learn
        // of a return to the home screen here.
        mMainTabFragment.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMainTabFragment.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        APP.sIsFontground = false;
    }

    /** Light status-bar icons on the welfare tab's colored head, dark ones elsewhere (day mode). */
    public void setStatusBarTint(int position) {
        // The light status-bar flag only exists from Android 6.0 (API 23) on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        boolean night = false;
        try {
            // If the read config fails, day mode is assumed.
            night = ConfigMgr.getInstance().getReadConfig().isNightMode();
        } catch (Throwable e) {
            LOG.e(e);
        }
        View decor = getWindow().getDecorView();
        // The other system UI flags are kept; only the light status-bar bit changes.
        int flags = decor.getSystemUiVisibility();
        if (!night && position != 2) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if this is still the registered home screen, so a newer one created before
        // this was destroyed keeps its reference and handler.
        if (sInstanceRef.get() == this) {
            isBookShelfAlive = false;
            sInstanceRef = new WeakReference<>(null);
            // The handler is cleared only when it is still this screen's own.
            if (APP.mBookShelfHandler == getHandler()) {
                APP.mBookShelfHandler = null;
            }
        }
    }
}
