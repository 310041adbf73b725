/*
 * Receives a download item's toggle and clear actions, each with its DownloadData.
 */
package download.callback;

import com.torbedor.iReader.batch.model.DownloadData;

public interface DownloadItemActionListener {
    void onToggleDownload(DownloadData downloadData);

    void onClearDownload(DownloadData downloadData);
}
