// Stand-in for the Volcengine PlayerKit (not served by a registry): an event with a code, sent by an owner through a dispatcher.
package com.bytedance.playerkit.utils.event;

public class Event {
    private int code;
    private Object owner;
    private Dispatcher dispatcher;

    public Event() {
    }

    public Event(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /** The owner of the event when it is of this type, else null. */
    public <T> T owner(Class<T> type) {
        return type.isInstance(owner) ? type.cast(owner) : null;
    }

    /** This event as the given type. */
    public <T extends Event> T cast(Class<T> type) {
        return type.cast(this);
    }

    /** Sends this event through the dispatcher that made it. */
    public void dispatch() {
        if (dispatcher != null) {
            dispatcher.dispatchEvent(this);
        }
    }

    /** Clears what the event carries (its owner and dispatcher), so that it can be made again. */
    public void recycle() {
        owner = null;
        dispatcher = null;
    }

    void init(Object owner, Dispatcher dispatcher) {
        this.owner = owner;
        this.dispatcher = dispatcher;
    }
}
