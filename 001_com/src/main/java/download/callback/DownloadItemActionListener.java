package download.callback;

import com.torbedor.iReader.batch.model.DownloadData;

public interface DownloadItemActionListener {
    void onDownloadAdded(DownloadData downloadData);

    void onDownloadRemoved(DownloadData downloadData);
}
