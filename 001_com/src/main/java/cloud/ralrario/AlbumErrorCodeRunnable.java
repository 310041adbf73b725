/*
 * Runs on the main thread when an album response has a non-zero code, and reports onEmpty.
 */
package cloud.ralrario;

class AlbumErrorCodeRunnable implements Runnable {

    final AlbumHttpListener listener;

    AlbumErrorCodeRunnable(AlbumHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.onEmpty();
    }
}
