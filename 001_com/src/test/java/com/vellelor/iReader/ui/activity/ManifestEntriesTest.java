package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ComponentInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.online.ui.ActivityWebNotFull;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.ReaderTestSetup;
import com.torbedor.iReader.ui.activity.LoadPluginActivity;
import com.torbedor.iReader.ui.activity.RouteActivity;
import com.torbedor.iReader.ui.presenter.LoadPluginPresenter;

import java.io.File;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The manifest: outside links and files find the app, and the system can create every entry. */
@RunWith(RobolectricTestRunner.class)
public class ManifestEntriesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ComponentName resolve(Intent intent) {
        // null when no declared activity matches the intent.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @Test
    public void anOutsideLinkAndAnOutsideTxtFileReachTheApp() throws Exception {
        // BROWSABLE is part of the match, as for a link followed from a browser; the custom scheme
        // has to land on WelcomeActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("djireadertf://dj/tab?tab=mine"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(WelcomeActivity.class.getName(), resolve(link).getClassName());

        File txt = ReaderTestSetup.txtBook(folder, "outside.txt");
        ReaderTestSetup.roomOnDisk();
        Intent file = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain");
        ComponentName route = resolve(file);
        assertEquals(RouteActivity.class.getName(), route.getClassName());
        // The resolved component is set on the intent, so the screen is built with the same intent
        // the system would hand it.
        RouteActivity screen = Robolectric.buildActivity(RouteActivity.class, file.setComponent(route)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // RouteActivity does not show the file itself; it starts the TXT reader.
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
    }

    @Test
    public void theSystemCanCreateEveryDeclaredEntry() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                        | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
        List<ComponentInfo> entries = new ArrayList<>();
        entries.addAll(Arrays.asList(info.activities));
        entries.addAll(Arrays.asList(info.services));
        entries.addAll(Arrays.asList(info.receivers));
        entries.addAll(Arrays.asList(info.providers));
        List<String> broken = new ArrayList<>();
        for (ComponentInfo entry : entries) {
            try {
                Class<?> type = Class.forName(entry.name);
                // The system creates entries through a public no-argument constructor.
                // getConstructor throws when there is none, and that is caught below.
                if (Modifier.isAbstract(type.getModifiers()) || !Modifier.isPublic(type.getConstructor().getModifiers())) {
                    broken.add(entry.name);
                }
            } catch (ReflectiveOperationException e) {
                broken.add(entry.name + " (" + e + ")");
            }
        }
        // Compared with an empty list, so a failure names every broken entry at once.
        assertEquals(new ArrayList<String>(), broken);
    }

    @Test
    public void theWebScreensTheAppStartsAreDeclared() throws Exception {
        String page = "http://127.0.0.1:1/page";
        ActivityBase screen = Robolectric.buildActivity(ActivityBase.class).setup().get();
        ActivityWebNotFull.start(screen, page, null, false, "test");
        PluginRely.openWebView2UrlInNewWeb(page, 0, "");
        shadowOf(Looper.getMainLooper()).idle();
        // a plugin page whose plugin the server doesn't have falls back to the web page
        Intent load = new Intent().putExtra(LoadPluginPresenter.KEY_URL, page).putExtra(LoadPluginPresenter.KEY_PLUGIN_ID, "pluginwebdiff_test");
        LoadPluginActivity loader = Robolectric.buildActivity(LoadPluginActivity.class, load).setup().get();
        ActionManager.sendBroadcast(new Intent("action_plugin_info").putExtra(LoadPluginPresenter.KEY_PLUGIN_ID, "pluginwebdiff_test")
                .putExtra("noPlugin", true).putExtra(LoadPluginPresenter.KEY_ACTION_SUCCESS, false));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> started = new ArrayList<>();
        // Started intents come back newest first; adding each at the front restores the order they
        // were started in.
        for (Intent next; (next = shadowOf(loader).getNextStartedActivity()) != null; ) {
            // An intent that resolves to its own component is declared in the manifest; an
            // undeclared screen resolves to null.
            assertEquals(next.getComponent(), resolve(next));
            started.add(0, next.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(ActivityWebNotFull.class.getName(), ActivityWeb.class.getName(),
                ActivityOnline.class.getName()), started);
    }
}
