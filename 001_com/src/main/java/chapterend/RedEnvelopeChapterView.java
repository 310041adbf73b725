package chapterend;

import android.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;

/**
 * The red envelope drawn at a chapter end, for its task.
 */
public class RedEnvelopeChapterView {

    private final RedEnvelopesTask task;

    public RedEnvelopeChapterView(RedEnvelopesTask task) {
        this.task = task;
    }

    public RedEnvelopesTask getTask() {
        return task;
    }

    /**
     * Exposure event: page goes under page_type, bookId under page_key, chapterId under block_id.
     */
    public void reportShow(String page, int bookId, int chapterId) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", page);
        map.put("page_key", String.valueOf(bookId));
        map.put("cli_res_type", "expose");
        map.put("block_type", "red_envelope");
        map.put("block_id", String.valueOf(chapterId));
        BEvent.showEvent(map, true, null);
    }
}
