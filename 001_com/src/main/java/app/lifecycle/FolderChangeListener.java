package app.lifecycle;

/**
 * The content or order of the folder changed.
 */
public interface FolderChangeListener {
    void onFolderChanged(String folderName);
}
