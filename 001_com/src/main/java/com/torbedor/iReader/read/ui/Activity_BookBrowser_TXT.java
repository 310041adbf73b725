package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;

import java.lang.ref.WeakReference;

/**
 * The reader screen: hosts one {@link BookBrowserFragment}, which opens the book named by the
 * intent's extras. The extras become the fragment's arguments. Several names stand for the same
 * extra (the book path, the read position, the chapter index), so every opener reaches the fragment.
 */
public class Activity_BookBrowser_TXT extends ActivityBase {

    // ---- the book file ----
    public static final String EXTRA_BOOK_PATH = "FilePath";
    /**
     * Every alias equals the same string, so any of them writes one key, and a later put
     * overwrites an earlier one.
     */
    public static final String EXTRA_FILE_PATH = EXTRA_BOOK_PATH;
    public static final String KEY_BOOK_PATH = EXTRA_BOOK_PATH;
    public static final String KEY_FILE_PATH = EXTRA_BOOK_PATH;
    public static final String EXTRA_BOOK_ID = "BookId";
    public static final String KEY_BOOK_ID = EXTRA_BOOK_ID;
    public static final String EXTRA_BOOK_NAME = "BookName";
    public static final String EXTRA_BOOK_FORMAT = "BookFormat";
    public static final String EXTRA_ONLINE_OR_LOCAL = "OnlineOrLocal";
    public static final String KEY_REL_BOOK_ID = "relBookId";
    public static final String KEY_ENC_STR = "encStr";

    // ---- where to open ----
    public static final String EXTRA_POSITION = "ReadPosition";
    /**
     * All six names are the one key ReadPosition.
     */
    public static final String EXTRA_READ_POSITION = EXTRA_POSITION;
    public static final String EXTRA_INITIAL_POSITION = EXTRA_POSITION;
    public static final String KEY_READ_POSITION = EXTRA_POSITION;
    public static final String KEY_OPEN_POSITION = EXTRA_POSITION;
    public static final String KEY_EXT_PARAM_POSITION = EXTRA_POSITION;
    public static final String EXTRA_CHAPTER_INDEX = "ChapIndex";
    public static final String KEY_CHAP_INDEX = EXTRA_CHAPTER_INDEX;
    public static final String KEY_CHAPTER_INDEX = EXTRA_CHAPTER_INDEX;
    /**
     * A key of its own, not an alias of EXTRA_POSITION.
     */
    public static final String KEY_READ_PROGRESS = "ReadProgress";
    public static final String EXTRA_PAGE_INDEX = "PageIndex";
    public static final String EXTRA_IGNORE_CHAPTER = "IgnoreChapter";
    public static final String EXTRA_RESTORE = "Restore";

    // ---- how it was opened ----
    public static final String EXTRA_SOURCE = "source";
    public static final String KEY_SOURCE_TYPE = "sourceType";
    public static final String KEY_PUSH_TYPE = "pushType";
    public static final String EXTRA_FROM_DISCOVER = "FromDiscover";
    public static final String EXTRA_FROM_LAN = "FromLan";
    public static final String EXTRA_DEL_SD = "DelSD";
    public static final String EXTRA_HIDE_FROM_SHELF = "HideFromShelf";
    public static final String EXTRA_USE_CACHE = "UseCache";
    public static final String EXTRA_HAS_UPDATE = "HasUpdate";
    public static final String KEY_ASK_SD_CARD_BOOK = "askSdCardBook";
    public static final String KEY_OPEN_NORMAL = "openNormal";
    public static final String KEY_OPEN_FROM_NOTE = "openFromNote";
    public static final String KEY_SHOW_BOOK_NEED_OPTIMIZE = "showBookNeedOptimize";
    public static final String KEY_SHOW_BOOK_READ_INIT_MAKE_FIRST = "showBookReadInitMakeFirst";

    // ---- listening ----
    public static final String EXTRA_SHOW_LISTEN_GUIDE = "ShowListenGuide";
    public static final String EXTRA_AUTO_LISTEN = "AutoListen";
    public static final String KEY_LISTEN_AND_READ = "listenAndRead";

    /** Set when the shown book must be opened again on the next start. */
    public static boolean isReopenBook;
    /** True while the opening chapter index of the extras is still to be applied by the fragment. */
    public static boolean applyChapterIndex;
    /** Set when the font family changed while the reader was away. */
    public static boolean fontFamilyChanged;

    /**
     * A strong reference. onDestroy clears it only when it still points at that activity.
     */
    public static Activity_BookBrowser_TXT sInstance;
    public static WeakReference<Activity_BookBrowser_TXT> sInstanceRef;
    /**
     * Holds the same WeakReference object as sInstanceRef.
     */
    public static WeakReference<Activity_BookBrowser_TXT> sActivityRef;

    private BookBrowserFragment mFragment;
    private long mCurrentBookId;
    private boolean mChapterConverting;
    private boolean mPendingNextPage;

    /** While true (auto scroll, listening) the screen stays on whatever the timeout. */
    public boolean mForceScreenOn;
    /** The system's screen-off timeout, in ms, as last read. */
    public int mScreenTimeOut;
    /** Lets the screen go off again. */
    public final Runnable mOffScreenRunnable = new Runnable() {
        @Override
        public void run() {
            // mForceScreenOn is checked when the runnable runs, not when it is posted.
            if (!mForceScreenOn) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    };

    public static Activity_BookBrowser_TXT getInstance() {
        // Goes through the weak reference only, so it returns null once the activity is destroyed
        // or collected.
        return sInstanceRef == null ? null : sInstanceRef.get();
    }

    /** Closes the reader, if one is open. */
    public static void finishBrowser() {
        Activity_BookBrowser_TXT activity = getInstance();
        // Skipped when already finishing, so finish is not called twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** The book shown was only inserted for reading; it is now on the shelf for good. */
    public static void resetTmpInsertFlag() {
        Activity_BookBrowser_TXT activity = getInstance();
        // The fragment is null until onCreate has run.
        if (activity != null && activity.mFragment != null) {
            activity.mFragment.setTmpInserted(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three references are set before the fragment is created, so getInstance already
        // returns this activity while the fragment starts.
        sInstance = this;
        sInstanceRef = new WeakReference<>(this);
        sActivityRef = sInstanceRef;

        FrameLayout container = new FrameLayout(this);
        setContentView(container);

        Bundle args = getIntent().getExtras();
        // Without extras the fragment still gets an empty Bundle as its arguments, never null.
        if (args == null) {
            args = new Bundle();
        }
        // True only when the extras carry ChapIndex, under any of its alias names. Being static, a
        // later reader overwrites it.
        applyChapterIndex = args.containsKey(EXTRA_CHAPTER_INDEX);
        mFragment = new BookBrowserFragment();
        mFragment.setArguments(args);
        getCoverFragmentManager().startFragment(mFragment, container);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the intent. The fragment already shown is not rebuilt, so new extras reach
        // only code that reads getIntent later.
        setIntent(intent);
    }

    /** Messages sent to this screen (the engine's, the fee orders 90071/90072) go to the reader fragment first. */
    @Override
    public boolean handleMessage(Message msg) {
        // The fragment gets the first chance. If it returns true, the base class never sees the
        // message.
        if (mFragment != null && mFragment.handleEngineMessage(msg)) {
            return true;
        }
        return super.handleMessage(msg);
    }

    /**
     * This and the next two getters return the same fragment, null before onCreate.
     */
    public BookBrowserFragment getBookBrowserFragment() {
        return mFragment;
    }

    public BookBrowserFragment getBrowserFragment() {
        return mFragment;
    }

    public BookBrowserFragment getReadFragment() {
        return mFragment;
    }

    /** The id of the book shown, 0 when none. */
    public int getBookId() {
        // 0 also before the fragment exists.
        return mFragment == null ? 0 : mFragment.getBookId2();
    }

    /** Offers VIP to a reader who asked for a download that needs it. */
    public void showVipGuide() {
        if (mFragment != null) {
            mFragment.showVipDialog(false, 0, 0);
        }
    }

    public String getBookName() {
        return mFragment == null ? null : mFragment.getBookName();
    }

    /**
     * Stored apart from the fragment's id; getBookId does not read it.
     */
    public void setCurrentBookId(long bookId) {
        mCurrentBookId = bookId;
    }

    public long getCurrentBookId() {
        return mCurrentBookId;
    }

    /** Keeps the screen on. */
    public void setScreenOn() {
        // Does not cancel a pending mOffScreenRunnable, which may still clear the flag later
        // unless mForceScreenOn is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Lets the screen go off after the system's timeout, unless it is forced on. */
    public void offScreenOn() {
        View content = getWindow().getDecorView();
        // Removing first keeps only one pending run, so each call restarts the wait. With a 30000
        // ms timeout, the flag clears 30 s after the last call.
        content.removeCallbacks(mOffScreenRunnable);
        // A negative timeout runs the check at once instead of failing.
        content.postDelayed(mOffScreenRunnable, Math.max(0, mScreenTimeOut));
    }

    public void showSystemStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Hides the status bar again, as the read settings ask when system bars are off. */
    public void hideSystemStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Redraws the reader's window. */
    public void refreshView() {
        getWindow().getDecorView().invalidate();
    }

    /** True while a chapter of a converted (TXT to EPUB) book is still being converted. */
    public boolean isChapterConverting() {
        return mChapterConverting;
    }

    public void setChapterConverting(boolean converting) {
        mChapterConverting = converting;
    }

    /** Remembers that the reader asked for the next page while the chapter was converting. */
    public void setPendingNextPage(boolean pending) {
        mPendingNextPage = pending;
    }

    public boolean isPendingNextPage() {
        return mPendingNextPage;
    }

    public void startOpenProgress() {
        showProgressDialog("");
    }

    public void finishOpenProgress() {
        hideProgressDialog();
    }

    /** The font settings open; a font family change there is noticed on return. */
    public void onStartFontSetting() {
        // Cleared here so that only a change made after opening the settings is noticed.
        fontFamilyChanged = false;
    }

    @Override
    protected void onDestroy() {
        // Stops a pending screen-off run from touching the window after destroy.
        getWindow().getDecorView().removeCallbacks(mOffScreenRunnable);
        // A newer reader may already have replaced these references. Only references still
        // pointing at this activity are cleared.
        if (sInstance == this) {
            sInstance = null;
        }
        if (sInstanceRef != null && sInstanceRef.get() == this) {
            sInstanceRef = null;
            sActivityRef = null;
        }
        super.onDestroy();
    }
}
