package app.lifecycle;

/**
 * The content or order of the folder changed.
 */
public interface FolderChangeListener {
    void onFolderChanged(String folderName);

    /** The same change under the name the second shelf view uses. */
    default void onFolderChange(String folderName) {
        // Forwards unchanged; implementing onFolderChanged alone serves both names.
        onFolderChanged(folderName);
    }
}
