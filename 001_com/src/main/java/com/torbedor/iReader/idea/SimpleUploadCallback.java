/*
 * Upload callback whose success and failure handlers do nothing, usable as a no-op.
 */
package com.torbedor.iReader.idea;

public class SimpleUploadCallback implements IdeaUploader.UploadCallback{
    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {

    }
}
