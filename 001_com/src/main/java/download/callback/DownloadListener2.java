package download.callback;

import com.torbedor.iReader.batch.model.DownloadData;

/**
 * Callbacks fired when a DownloadData is added to or removed from downloads.
 */
public interface DownloadListener2 {
    void onDownloadAdded(DownloadData downloadData);

    void onDownloadRemoved(DownloadData downloadData);
}
