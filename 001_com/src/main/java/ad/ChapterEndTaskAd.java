/*
 * Wraps a chapter-end reward task as an ad item for the reader, together with a position index.
 * The constructor fixes the item's ad id and gives it a slot as wide as the display and 80 dp
 * tall.
 */
package ad;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import app.gold.GoldChapterEndBean;

public class ChapterEndTaskAd extends JNIAdItem {
    private GoldChapterEndBean task;
    private int index;

    public ChapterEndTaskAd(int index, GoldChapterEndBean task) {
        this.index = index;
        this.task = task;
        adId = 1030;
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(80));
    }

    public GoldChapterEndBean getTask() {
        return task;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTask(GoldChapterEndBean task) {
        this.task = task;
    }
}
