/*
 * Main-thread runnable that delivers a finished album-info JSON string to the listener of its
 * AlbumInfoCallback, passing that callback's type and album id.
 */
package app.voice.cache;

import com.torbedor.iReader.plugin.PluginRely;

class AlbumInfoNotifier implements Runnable {
    final String json;
    final AlbumInfoCallback owner;

    AlbumInfoNotifier(AlbumInfoCallback caller, String json) {
        this.owner = caller;
        this.json = json;
    }

    @Override
    public void run() {
        final AlbumInfoCallback callback = this.owner;
        PluginRely.OnLoadBookInfoListener listener = callback.listener;
        if (listener != null) {
            listener.onFinish(callback.type, callback.albumId, this.json);
        }
    }
}
