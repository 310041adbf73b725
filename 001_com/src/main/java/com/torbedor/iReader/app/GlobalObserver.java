package com.torbedor.iReader.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells registered screens about app-wide switches: night mode, and the reader's choice between
 * the book's own fonts and the system font in epub books. Observers are told on the main thread.
 */
public class GlobalObserver {

    public interface NightChangeObserver {
        void onNightChanged();
    }

    public interface EpubFontSwitchObserver {
        void onEpubFontSwitchRefresh(boolean isSystemFont);
    }

    private static final GlobalObserver INSTANCE = new GlobalObserver();

    private final List<NightChangeObserver> nightObservers = new ArrayList<>();
    private final List<EpubFontSwitchObserver> fontObservers = new ArrayList<>();
    /**
     * Bound to the main looper at class load, so notifying works from any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GlobalObserver getInstance() {
        return INSTANCE;
    }

    public synchronized void registerNightChangeObserver(NightChangeObserver observer) {
        // Duplicates are dropped, so an observer is told once per change.
        if (observer != null && !nightObservers.contains(observer)) {
            nightObservers.add(observer);
        }
    }

    public synchronized void unRegisterNightChangeObserver(NightChangeObserver observer) {
        // Removing an unknown or null observer does nothing.
        nightObservers.remove(observer);
    }

    public synchronized void registerEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        if (observer != null && !fontObservers.contains(observer)) {
            fontObservers.add(observer);
        }
    }

    public synchronized void unRegisterEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        fontObservers.remove(observer);
    }

    public void notifyNightChange() {
        final List<NightChangeObserver> copy;
        synchronized (this) {
            // Copied under the lock, so observers may register or unregister while being told.
            copy = new ArrayList<>(nightObservers);
        }
        // The copy is taken at the call: an observer removed before a posted run is still told.
        runOnMain(() -> {
            for (NightChangeObserver o : copy) {
                o.onNightChanged();
            }
        });
    }

    public void notifyEpubFontSwitchChange(final boolean isSystemFont) {
        final List<EpubFontSwitchObserver> copy;
        synchronized (this) {
            copy = new ArrayList<>(fontObservers);
        }
        runOnMain(() -> {
            for (EpubFontSwitchObserver o : copy) {
                o.onEpubFontSwitchRefresh(isSystemFont);
            }
        });
    }

    private void runOnMain(Runnable r) {
        // On the main thread the observers run before notify returns; elsewhere later, by post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
