package com.torbedor.iReader.idea;

/**
 * The callback given with an idea upload; by default it does nothing, callers override what they
 * need.
 */
public class IdeaExtra implements IdeaUploader.UploadCallback {
    /**
     * These are empty defaults, so a subclass overrides only the outcome it handles.
     */
    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }
}
