package com.torbedor.iReader.bookshelf.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

    private File png(String name, int color) throws Exception {
        File png = folder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    private static ImageFetchInfo item(File png) {
        ImageFetchInfo info = new ImageFetchInfo();
        info.setImageUrl(png.getPath());
        return info;
    }

    @Test
    public void aCoverReboundWhileItsEarlierLoadRunsShowsTheNewItem() throws Exception {
        File red = png("red.png", Color.RED), blue = png("blue.png", Color.BLUE);
        CoverImageView cover = new CoverImageView(Robolectric.buildActivity(Activity.class).setup().get());
        ImageView image = cover.findViewById(R.id.iv);
        cover.bindData(item(blue));
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        cover.bindData(item(red)); // decoded on Glide's threads
        cover.bindData(item(blue)); // rebound at once, from Glide's memory
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Color.BLUE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
