package app.youdao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import oauth.AuthDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The notes' export to Youdao (as the reader's chapter list calls it): without a token it asks Youdao first. */
@RunWith(RobolectricTestRunner.class)
public class YoudaoNoteExporterTest {

    @Test
    public void exportWithoutATokenOpensTheYoudaoAuthorization() {
        // setup runs create, start and resume, and the idle runs the work they posted.
        ActivityController<ActivityBookShelf> home = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        new YoudaoNoteExporter(home.get()).export("Chapter One", "A note");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog auth = ShadowDialog.getLatestDialog();
        assertTrue(auth instanceof AuthDialog);
        assertTrue(auth.isShowing());
        // This relies on the dialog's layout: the WebView is the first child of the content view's
        // first child.
        ViewGroup content = (ViewGroup) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
        // Only the prefix is checked, because the query parameters may vary.
        assertTrue(page, page.startsWith("https://note.youdao.com/oauth/authorize2?"));
        auth.dismiss();
        // Dismissing and destroying keeps this dialog and activity from leaking into later tests.
        home.pause().stop().destroy();
    }
}
