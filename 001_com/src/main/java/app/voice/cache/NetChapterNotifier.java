/*
 * Main-thread runnable that passes a freshly downloaded chapter list and its raw JSON to its
 * NetChapterListener's listener, together with that listener's book id and type.
 */
package app.voice.cache;

import com.torbedor.iReader.plugin.PluginRely;

import java.util.List;

class NetChapterNotifier implements Runnable {
    final List chapters;
    final String content;
    final NetChapterListener owner;

    NetChapterNotifier(NetChapterListener listener, String content, List chapters) {
        this.owner = listener;
        this.content = content;
        this.chapters = chapters;
    }

    @Override
    public void run() {
        final NetChapterListener caller = this.owner;
        PluginRely.OnChapterLoadListener listener = caller.listener;
        if (listener != null) {
            listener.onFinish(caller.bookId, caller.type, this.content, this.chapters);
        }
    }
}
