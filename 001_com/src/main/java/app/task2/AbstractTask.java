/*
 * Base task that holds a state code, set by its owner through the mark methods, and two
 * notification helpers built on TaskObservable.
 */
package app.task2;

public abstract class AbstractTask extends TaskObservable {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_CANCELLED = 3;
    protected int state = STATE_IDLE;

    public AbstractTask() {

    }

    public void markCancelled() {
        state = STATE_CANCELLED;
    }

    public void markRunning() {
        state = STATE_RUNNING;
    }

    public int getState() {
        return state;
    }

    protected void notifyFinished() {
        // setChanged must come first, or dispatch returns without calling any observer; this path
        // passes appearance false.
        setChanged();
        notifyChanged();
    }

    protected void notifyCancelled() {
        setChanged();
        // Passes appearance true; TaskQueue's observer reacts by moving to the next task.
        notifyObserversAsync();
    }

    public void markDone() {
        state = STATE_DONE;
    }

    public void resume() {
        state = STATE_RUNNING;
    }

    public void setState(int state) {
        this.state = state;
    }
}
