package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.LOG;

/**
 * Where the user was, so a new start can go back there, and how the home screen was launched.
 *
 * <p>The state is 1 on the shelf, 2 in a book, 4 on the mine tab, 5 in the store and 6 on the
 * welfare tab. Each state is stored, so the next start reads the one of the run before
 * (getRecoverState); for state 2 the state before the book is its extra (getRecoverExtra).
 */
public class LaunchStateManager {

    private static final String TAG = "ZYStateRecover";
    private static final String KEY_STATE = "state_recover_state";
    private static final String KEY_PREVIOUS_STATE = "state_recover_previous_state";

    /**
     * Starts on the shelf until setState is called.
     */
    private static volatile int state = 1;
    private static volatile int previousState = 1;
    private static volatile int launchState;

    /** The stored state of the previous run, read before this run writes its own. */
    private static volatile int recoverState = -2;
    private static volatile int recoverExtra;

    private static synchronized void loadRecoverState() {
        // -2 means not loaded yet; -1 is what a run with no stored state gets.
        if (recoverState != -2) {
            return;
        }
        // Must be read before this run's first write, which setState and setPreviousState make
        // sure of; otherwise it would be this run's own state.
        recoverState = SPHelperTemp.getInstance().getInt(KEY_STATE, -1);
        // 1, the shelf, when no earlier state was stored.
        recoverExtra = SPHelperTemp.getInstance().getInt(KEY_PREVIOUS_STATE, 1);
    }

    public static int getRecoverState() {
        loadRecoverState();
        return recoverState;
    }

    public static int getRecoverExtra() {
        loadRecoverState();
        return recoverExtra;
    }

    public static int getState() {
        return state;
    }

    /** Sets and stores the current state. */
    public static void setState(int newState) {
        loadRecoverState();
        // Memory and storage change together; after a restart getState starts at 1 again, not at
        // the stored value.
        state = newState;
        SPHelperTemp.getInstance().setInt(KEY_STATE, newState);
    }

    /** Stores the state of the tab the user went to. */
    public static void saveState(int newState) {
        setState(newState);
    }

    public static int getPreviousState() {
        return previousState;
    }

    public static void setPreviousState(int state) {
        loadRecoverState();
        previousState = state;
        SPHelperTemp.getInstance().setInt(KEY_PREVIOUS_STATE, state);
    }

    /** How the home screen was launched (6: from the book choice). */
    public static int getLaunchState() {
        return launchState;
    }

    public static void setLaunchState(int state) {
        launchState = state;
    }

    /**
     * Opens the home screen for the welcome screen. An intent meant for another screen (the book
     * choice) is started as it is; the welcome screen's own intent is turned into one for the
     * shelf that keeps its data, extras and action. A plain start asks the home screen to recover
     * the previous state.
     */
    public static void launch(Activity from, Intent intent) {
        if (from == null || intent == null) {
            return;
        }
        Intent target = intent;
        ComponentName component = intent.getComponent();
        // No component, or the welcome screen itself: the intent is rebuilt for the shelf.
        if (component == null || component.getClassName().equals(from.getClass().getName())) {
            target = new Intent(from, ActivityBookShelf.class);
            if (intent.getExtras() != null) {
                target.putExtras(intent.getExtras());
            }
            if (intent.getData() != null) {
                target.setData(intent.getData());
            }
            // ACTION_MAIN, the launcher's action, is dropped; other actions are kept.
            if (intent.getAction() != null && !Intent.ACTION_MAIN.equals(intent.getAction())) {
                target.setAction(intent.getAction());
            }
        }
        // Only a start with no data and no extras recovers; an intent with a link or extras opens
        // as it asks.
        if (target.getData() == null && (target.getExtras() == null || target.getExtras().isEmpty())) {
            Device.setStartMode(getRecoverState());
        }
        LOG.I(TAG, "launch " + target.getComponent() + " recover " + getRecoverState());
        from.startActivity(target);
    }

    /** Opens the home screen with the prepared intent; the screen that asks closes itself. */
    public static void launchIntent(Activity from, Intent intent) {
        if (from == null || intent == null) {
            return;
        }
        from.startActivity(intent);
    }
}
