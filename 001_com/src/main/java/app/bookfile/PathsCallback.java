/*
 * Callback receiving the array of chosen paths through onPathsSelected.
 */
package app.bookfile;

public interface PathsCallback {
    void onPathsSelected(String[] selectedPaths);
}
