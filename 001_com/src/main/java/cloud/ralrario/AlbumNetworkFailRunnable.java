package cloud.ralrario;

/**
 * A network failure is reported as empty.
 */
class AlbumNetworkFailRunnable implements Runnable {

    final AlbumHttpListener listener;

    AlbumNetworkFailRunnable(AlbumHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.onEmpty();
    }

}
