package com.telrono.advlib.__remote__.ui.incite;

import java.util.Observable;
import java.util.Observer;

/**
 * Hands the ad page's {@link HideShowEvent}s to the views registered for them.
 */
public final class HideShowObservable extends Observable {
    private static final HideShowObservable INSTANCE = new HideShowObservable();

    private HideShowObservable() {
    }

    public static HideShowObservable getInstance() {
        return INSTANCE;
    }

    public void register(Observer observer) {
        // Observable adds an observer once, however often it registers; the singleton holds it
        // until unregister.
        addObserver(observer);
    }

    public void unregister(Observer observer) {
        deleteObserver(observer);
    }

    /** Tells every registered view that the page was hidden or shown. */
    public void post(HideShowEvent event) {
        // Observable notifies nobody unless setChanged was called first, so without it every event
        // would be dropped.
        setChanged();
        notifyObservers(event);
    }
}
