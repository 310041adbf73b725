package com.torbedor.iReader.account;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the {@link IAccountChangeCallback}s and tells each of them before and after the account
 * changes. A callback may remove itself while it is told.
 */
public final class AccountNotifier {

    /**
     * One notifier for the whole process, made when the class loads.
     */
    private static final AccountNotifier sInstance = new AccountNotifier();

    /**
     * Iteration walks a snapshot, so callbacks added or removed during a notify cause no
     * ConcurrentModificationException; ones added then wait for the next notify.
     */
    private final CopyOnWriteArrayList<IAccountChangeCallback> mCallbacks = new CopyOnWriteArrayList<>();

    private AccountNotifier() {
    }

    public static AccountNotifier getInstance() {
        return sInstance;
    }

    public void addCallback(IAccountChangeCallback callback) {
        if (callback != null) {
            // The same callback is held once, so it is never told twice.
            mCallbacks.addIfAbsent(callback);
        }
    }

    public void removeCallback(IAccountChangeCallback callback) {
        mCallbacks.remove(callback);
    }

    public void notifyBeforeChange(String oldAccount, String newAccount) {
        for (IAccountChangeCallback callback : mCallbacks) {
            try {
                callback.onBeforeAccountChange(oldAccount, newAccount);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyAfterChange(String oldAccount, String newAccount) {
        for (IAccountChangeCallback callback : mCallbacks) {
            try {
                callback.onAfterAccountChange(oldAccount, newAccount);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
