package com.torbedor.iReader.bookshelf.ui.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.torbedor.iReader.ui.fetcher.ImageFetchInfo;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The shelf's float cover shows the picture Glide loads for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverImageViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theCoverLetsGoOfTheBitmapWhenGlideClearsItsLoad() throws Exception {
        File png = folder.newFile("cover.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        CoverImageView cover = new CoverImageView(host.get());
        ImageFetchInfo info = new ImageFetchInfo();
        info.setImageUrl(png.getPath());
        cover.bindData(info);
        ImageView image = cover.findViewById(R.id.iv);
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20); // decoded on Glide's threads
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());

        host.pause().stop().destroy(); // Glide clears the activity's loads and may reuse the bitmap
        assertNull(image.getDrawable());
    }
}
