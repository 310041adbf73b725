package cloud.ralrario;

import java.util.List;

/**
 * Delivers the sorted copy together with hasMore from the last page response.
 */
class AlbumSortResultRunnable implements Runnable {
    
    final AlbumSortRunnable sort;
    final List albums;
    
    AlbumSortResultRunnable(AlbumSortRunnable sort, List albums) {
        this.sort = sort;
        this.albums = albums;
    }
    
    @Override
    public void run() {
        sort.callback.onAlbums(albums, sort.manager.hasMore);
    }
}
