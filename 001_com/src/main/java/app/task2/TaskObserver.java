/*
 * Callback a TaskObservable invokes with its appearance flag and payload.
 */
package app.task2;

public interface TaskObserver {
    void update(TaskObservable observable, boolean appearance, Object data);
}
