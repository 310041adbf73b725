package app.task2;

public interface Observer2 {
    /**
     * appearance is the flag given to notifyObservers; data may be null.
     */
    void update(Observable2 observable, boolean appearance, Object data);
}
