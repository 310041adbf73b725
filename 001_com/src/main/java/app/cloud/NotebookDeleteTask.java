/*
 * Sends one delete request for a cloud notebook and reports the outcome through DeleteCallback,
 * echoing back the id and the caller's extra value. execute returns early on an empty id and
 * otherwise posts "notepadId=<id>" over a fresh HttpChannel whose listener forwards events 0 and
 * 5; cancel stops and forgets that channel.
 */
package app.cloud;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

public class NotebookDeleteTask {
    private HttpChannel channel;
    private String notepadId;
    private String extra;
    private DeleteCallback listener;

    public NotebookDeleteTask(String notepadId, String extra) {
        this.notepadId = notepadId;
        this.extra = extra;
    }

    public void execute(DeleteCallback callback) {
        this.listener = callback;
        // TextUtils.isEmpty covers both null and "", and either case reports code 0 without
        // touching the network.
        if (TextUtils.isEmpty(notepadId)) {
            if (listener != null) {
                listener.onResult(0, notepadId, extra);
            }
            return;
        }
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int action, Object arg3) {
                // The event number is passed through as the result code; events other than 0 and 5
                // are ignored.
                switch (action) {
                    case 0:
                        if (listener != null) {
                            listener.onResult(0, notepadId, extra);
                        }
                        break;
                    case 5:
                        if (listener != null) {
                            listener.onResult(5, notepadId, extra);
                        }
                        break;
                }
            }
        });
        StringBuilder postString = new StringBuilder();
        postString.append("notepadId").append("=").append(notepadId);
        try {
            String url = URL.URL_CLOUD_NOTEBOOK_DEL;
            url = URL.appendURLParam(url);
            channel.getUrlString(url, postString.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * When no request was started, only the field is cleared.
     */
    public void cancel() {
        if (channel != null) {
            channel.cancel();
        }
        channel = null;
    }

    public interface DeleteCallback {
        void onResult(int code, String notePadId, String extra);
    }
}
