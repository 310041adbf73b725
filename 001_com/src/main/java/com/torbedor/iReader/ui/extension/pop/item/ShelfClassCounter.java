package com.torbedor.iReader.ui.extension.pop.item;

/** How many shelf classes (categories) are active, as the class manager last counted. */
public class ShelfClassCounter {

    private static final ShelfClassCounter INSTANCE = new ShelfClassCounter();

    /**
     * volatile, so a count set on one thread is seen by reads on other threads.
     */
    private volatile int mCount;

    private ShelfClassCounter() {
    }

    public static ShelfClassCounter getInstance() {
        return INSTANCE;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
