package com.torbedor.iReader.Platform.Share;

/** Told when the share edit page is confirmed: the edited text and the chosen background file. */
public interface IShareEdit {
    void onEdit(String text, String fileName);
}
