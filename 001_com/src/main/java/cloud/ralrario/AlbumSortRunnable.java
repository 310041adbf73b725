package cloud.ralrario;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AlbumSortRunnable implements Runnable {
    final CloudBookManager manager;
    final int                sortType;
    final CloudBookManager.AlbumListCallback  callback;

    AlbumSortRunnable(CloudBookManager manager, int sort_type, CloudBookManager.AlbumListCallback callback) {
        this.manager = manager;
        this.sortType = sort_type;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<CloudBookInfo> tmpList = new ArrayList<CloudBookInfo>();
        // Sort type 2 drops every album that DBAdapter finds by id and type. Every other type
        // copies all albums.
        if (sortType == 2) {
            // 排除已在书架中的书籍
            for (int i = 0; i < manager.albums.size(); i++) {
                Album album = manager.albums.get(i);
                if (DBAdapter.getInstance().queryBookID(album.id, album.type) == null) {
                    tmpList.add(album);
                }
            }
        }
        else {
            tmpList.addAll(manager.albums);
        }
        // The comparator reads sortType from this runnable: 0 sorts newest first, and any other
        // value sorts by pinyin.
        Collections.sort(tmpList, new AlbumTimeComparator(this));
        manager.mainHandler.post(new AlbumSortResultRunnable(this, tmpList));
    }
}
