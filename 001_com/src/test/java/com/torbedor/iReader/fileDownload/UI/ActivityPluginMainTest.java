package com.torbedor.iReader.fileDownload.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.torbedor.iReader.Slide.SlideRowChildren;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.vellelor.iReaderFree.R;

import app.callalor.JsBridgeActions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page's "plugin" action opens the plugin list, filled from the bundled slide_config.xml. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPluginMainTest {

    @Test
    public void thePluginListShowsTheBundledPlugins() throws Exception {
        ActivityBase page = Robolectric.buildActivity(ActivityBase.class).setup().get();
        // The JSON action {"Enable":"plugin"} is what a page sends to open the plugin list.
        JsBridgeActions.handleJsAction(page, null, new JSONObject().put("Enable", "plugin"));
        // The activity is not launched by Robolectric; the recorded intent is read and started by
        // hand below.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityPluginMain.class.getName(), next.getComponent().getClassName());

        ActivityPluginMain plugins = Robolectric.buildActivity(ActivityPluginMain.class, next).setup().get();
        // Runs whatever the screen posted to the main looper, so the list is filled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = plugins.findViewById(R.id.plugin_main_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only SlideRowChildren rows are plugins; any other adapter item is skipped.
            if (item instanceof SlideRowChildren) {
                names.add(((SlideRowChildren) item).mName);
            }
        }
        // the dictionary and the PDF plugin are left out of the list (ActivityPluginMain.initData)
        List<String> expected = new ArrayList<>();
        expected.add("plugin_tts");
        expected.add("plugin_office");
        // List equality, so both the set of plugins and their order are checked.
        assertEquals(expected, names);
    }
}
