package com.torbedor.iReader.bookshelf.coldread;

/**
 * A view that shows the short plays on the shelf side and is told by ColdReadIxdaTraMgr when
 * short plays are switched on or off for the user. Views that show them either way need not
 * listen.
 */
public interface FileItemClickListener {
    /**
     * The call carries no state, so a view that cares must look up for itself whether short plays
     * are now on.
     */
    default void onIxdaTraStateChanged() {
    }
}
