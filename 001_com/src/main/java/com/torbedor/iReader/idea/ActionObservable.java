package com.torbedor.iReader.idea;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own broadcasts: receivers registered here get the intents sent through
 * {@link ActionManager}, inside the process only, when their filter matches.
 */
public class ActionObservable {

    /** A receiver of the app's own broadcasts. */
    public abstract static class ActionReceiver {
        public abstract void onReceive(Context context, Intent intent);

        /**
         * One flag is kept per receiver. takeAborted() resets it after each delivery.
         */
        private boolean mAborted;

        /** Asks that the broadcast being handled is not handed on to the receivers after this one. */
        public void abortBroadcastImp() {
            mAborted = true;
        }

        /** Whether this receiver aborted the broadcast it just handled; the flag is cleared. */
        public boolean takeAborted() {
            boolean aborted = mAborted;
            mAborted = false;
            return aborted;
        }
    }

    private static final class Entry {
        final ActionReceiver receiver;
        final IntentFilter filter;

        Entry(ActionReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private final List<Entry> mEntries = new ArrayList<>();

    public synchronized void register(ActionReceiver receiver, IntentFilter filter) {
        if (receiver == null || filter == null) {
            return;
        }
        // Registering again replaces the earlier filter and moves the receiver to the end of the
        // delivery order.
        unregister(receiver);
        mEntries.add(new Entry(receiver, filter));
    }

    public synchronized void unregister(ActionReceiver receiver) {
        // The loop walks backwards so that removing an entry does not skip the one after it.
        for (int i = mEntries.size() - 1; i >= 0; i--) {
            // Receivers are compared by identity, not by equals().
            if (mEntries.get(i).receiver == receiver) {
                mEntries.remove(i);
            }
        }
    }

    /** The receivers whose filter matches the intent's action, in the order they registered. */
    public synchronized List<ActionReceiver> match(Intent intent) {
        List<ActionReceiver> result = new ArrayList<>();
        // An intent that is null or has no action matches no receiver.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return result;
        }
        for (Entry entry : mEntries) {
            // Only the action is matched. Categories, data and type in the filter are not looked
            // at.
            if (entry.filter.hasAction(action)) {
                result.add(entry.receiver);
            }
        }
        return result;
    }
}
