package com.torbedor.iReader.cloud3.vo;

/**
 * Told when the action of a cloud shelf row is tapped; {@code T} is what identifies the row (the
 * tapped view, tagged with its book).
 */
public interface ICloudBookStatus<T> {
    /**
     * Called on the tap; the implementer reads the book from target.
     */
    void onEventChangeStatus(T target);
}
