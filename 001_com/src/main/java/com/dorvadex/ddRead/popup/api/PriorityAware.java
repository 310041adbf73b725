/*
 * Lets a caller assign a priority, with two predefined integer levels.
 */
package com.dorvadex.ddRead.popup.api;

public interface PriorityAware {
    int PRIORITY_NORMAL = 1;

    int PRIORITY_HIGH = 2;

    void setPriority(int priority);
}
