// Stand-in for the Volcengine PlayerKit (not served by a registry): hands events to its listeners on the thread of
// its looper (at once when already there).
package com.bytedance.playerkit.utils.event;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public class Dispatcher {
    private final Handler handler;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    public interface EventListener {
        void onEvent(Event event);
    }

    public Dispatcher(Looper looper) {
        this.handler = new Handler(looper);
    }

    public void addEventListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void removeAllEventListener() {
        listeners.clear();
    }

    /** Makes an event of this type (by its no-argument constructor), owned by owner, to be sent here. */
    public <T extends Event> T obtain(Class<T> type, Object owner) {
        try {
            T event = type.getDeclaredConstructor().newInstance();
            event.init(owner, this);
            return event;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot make event " + type.getName(), e);
        }
    }

    public void dispatchEvent(final Event event) {
        if (event == null) {
            return;
        }
        if (Looper.myLooper() == handler.getLooper()) {
            deliver(event);
        } else {
            handler.post(() -> deliver(event));
        }
    }

    private void deliver(Event event) {
        for (EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
