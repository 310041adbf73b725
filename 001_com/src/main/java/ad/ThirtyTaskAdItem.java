/*
 * Wraps 30-day task data as a native ad item with a fixed id and a draw rectangle the full display
 * width and 183 dip tall; the task data can be replaced later through the setter.
 */
package ad;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.Util;

public class ThirtyTaskAdItem extends JNIAdItem {

    private ThirtyTaskData taskData;

    public ThirtyTaskAdItem(ThirtyTaskData taskData) {
        super();
        this.taskData = taskData;
        adId = 1031;
        // The rectangle is measured once here, so a later change in display width does not resize
        // it.
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(183));
    }

    public ThirtyTaskData getTaskData() {
        return taskData;
    }

    public void setTaskData(ThirtyTaskData taskData) {
        this.taskData = taskData;
    }
}
