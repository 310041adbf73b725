package com.torbedor.iReader.idea.bean;

/**
 * A row of the notes list in the chapter list: the user's local notes (2, 3), selected notes (5)
 * and the switch row (6). The type picks the row's holder.
 */
public interface IdeaItem {
    /**
     * Returns 2, 3, 5 or 6; the list picks the row's holder from it.
     */
    int getUIType();
}
