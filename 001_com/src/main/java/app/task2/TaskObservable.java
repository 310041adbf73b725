package app.task2;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;

import java.util.LinkedList;
import java.util.Objects;

/**
 * Like java.util.Observable, but the update carries a boolean flag and delivery may move to the
 * main thread.
 */
public class TaskObservable {
    LinkedList<TaskObserver> observers = new LinkedList<TaskObserver>();

    boolean changed = false;

    /**
     * Adds the specified observer to the list of observers. If it is already
     * registered, it is not added a second time.
     *
     * @param observer the Observer to add
     */
    public void addObserver(TaskObserver observer) {

        Objects.requireNonNull(observer, "observer == null");

        synchronized (this) {
            if (!observers.contains(observer)) {
               observers.addFirst(observer);
            }
        }
    }

    public void addObserverAtFront(TaskObserver observer) {
        Objects.requireNonNull(observer, "observer == null");
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.addFirst(observer);
            }
        }
    }

    public void addObserverAtEnd(TaskObserver observer) {
        Objects.requireNonNull(observer, "observer == null");
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.addLast(observer);
            }
        }
    }

    /**
     * Sets the changed flag of this {@code TaskObservable} to {@code false}.
     */
    protected void clearChanged() {
        changed = false;
    }

    /**
     * Returns the number of observers registered to this {@code TaskObservable} .
     *
     * @return the number of observers.
     */
    public int countObservers() {
        return observers.size();
    }

    /**
     * Removes the specified observer from the list of observers. Passing null won't
     * do anything.
     *
     * @param observer the observer to remove
     */
    public synchronized void deleteObserver(TaskObserver observer) {
        observers.remove(observer);
    }

    /**
     * Removes all observers from the list of observers.
     */
    public synchronized void deleteObservers() {
        observers.clear();
    }

    /**
     * Returns the changed flag of this {@code TaskObservable} .
     *
     * @return {@code true} when the changed flag for this {@code TaskObservable} is set, {@code false} otherwise.
     */
    public boolean hasChanged() {
        return changed;
    }

    /**
     * If {@code hasChanged()} returns {@code true}, clears the changed flag and
     * calls the {@code update()} method for every TaskObserver in the list of
     * observers using the specified arguments. Calls made off the main thread
     * are posted to the main thread.
     *
     * @param data the argument passed to {@code update()}.
     */
    public void notifyObservers(boolean appearance, Object data) {
        dispatchNotify(appearance, data, true);
    }

    void dispatchNotify(final boolean appearance, final Object data, boolean doAsync){

        // The observers are copied under the lock and called outside it, so an update may add or
        // remove observers without deadlock.
        TaskObserver arr[] = null;

        synchronized (this) {

            // Only the first notify after setChanged is delivered; later ones return here until
            // setChanged is called again.
            if (!hasChanged()) {
                return;
            }

            clearChanged();

            int count = observers.size();
            if (count == 0) {
                return;
            }

            arr = new TaskObserver[count];
            observers.toArray(arr);
        }

        int count = arr.length;
        for (int step = 0; step < count; step++) {
            final TaskObserver observer = arr[step];

            // Off the main thread each observer gets its own posted call, so notifyObservers
            // returns before any update runs.
            if (doAsync && !UtilTools.isInMainThread()) {
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(observer != null) {
                            observer.update(TaskObservable.this, appearance, data);
                        }
                    }
                });
            } else {
                if(observer != null) {
                    observer.update(TaskObservable.this, appearance, data);
                }
            }
        }
    }

    public void notifyChanged() {
        notifyObservers(false, null);
    }

    public void notifyObserversWith(String type) {
        notifyObservers(false, type);
    }

    /**
     * Despite the name, it sets appearance true; the main-thread posting comes from
     * notifyObservers for every caller.
     */
    public void notifyObserversAsync() {
        notifyObservers(true, null);
    }

    public void setChanged() {
        changed = true;
    }
}
