/*
 * Describes a chapter-end reward card as a native ad slot, with a fixed ad id, a full-width rect
 * 64 dp tall, and the task and position it stands for.
 */
package ad;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.Util;

public class RedEnvelopeAdItem extends JNIAdItem {

    private int index;
    private RedEnvelopesTask task;
    public RedEnvelopeAdItem(RedEnvelopesTask task, int index) {
        super();
        this.task = task;
        this.index = index;
        adId = 1016;
        // The rect spans the whole display width, and its height in pixels comes from the 64 dp
        // conversion.
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(64));
    }

    public int getIndex() {
        return index;
    }

    public RedEnvelopesTask getTask() {
        return task;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTask(RedEnvelopesTask task) {
        this.task = task;
    }
}
