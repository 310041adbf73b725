package cloud.ralrario;

/**
 * A response that cannot be parsed is reported as empty.
 */
class AlbumParseErrorRunnable implements Runnable {
    final AlbumHttpListener listener;

    AlbumParseErrorRunnable(AlbumHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.onEmpty();
    }
}
