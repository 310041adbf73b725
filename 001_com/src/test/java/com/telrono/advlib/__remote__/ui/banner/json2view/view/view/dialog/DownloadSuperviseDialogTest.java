package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.dialog;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.DownloadEntity;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.storage.DownloadEntityStore;
import com.telrono.advlib.__remote__.framework.config.ConfigManager;
import com.telrono.advlib.__remote__.ui.elements.DownloadBarView;
import com.telrono.advlib.__remote__.ui.elements.IProgressIndicator;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadSuperviseDialogTest {

    private static void savePausedDownload(Context context, AdsObject ads, long contentLength) throws Exception {
        File file = new File(context.getCacheDir(), "app.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[5]);
        }
        DownloadEntity entity = new DownloadEntity();
        entity.key = ads.getDownloadKey("apk");
        entity.storagePath = file.getParent();
        entity.fileName = file.getName();
        entity.status = DownloadEntity.STATUS_PAUSED;
        entity.contentLength = contentLength;
        DownloadEntityStore.getInstance(context).save(entity);
    }

    @Test
    public void pausedDownloadOfUnknownSizeShowsPausedAtZero() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance().update(new JSONObject("{\"json_styles\":{\"downloadsupervisedialog\":"
                + "{\"type\":\"FrameLayout\",\"children\":[{\"type\":\"downloadbar\",\"name\":\"downloadbar\"}]}}}"));
        try {
            AdsObject ads = new AdsObject();
            DownloadSuperviseDialog dialog = new DownloadSuperviseDialog(context, ads);
            savePausedDownload(context, ads, 0);

            dialog.updateDownloadState("apk");

            ViewGroup content = dialog.findViewById(android.R.id.content);
            DownloadBarView bar = (DownloadBarView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
            assertEquals(IProgressIndicator.ProgressIndicatorState.Pause, bar.getDownloadTrigger().getState());
            assertEquals(0f, bar.getDownloadTrigger().getProgress(), 0f);
        } finally {
            ConfigManager.getInstance().update(null);
        }
    }

    @Test
    public void pausedDownloadInADialogWithoutStyleLeavesItAsItIs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdsObject ads = new AdsObject();
        DownloadSuperviseDialog dialog = new DownloadSuperviseDialog(context, ads);
        savePausedDownload(context, ads, 10);

        dialog.updateDownloadState("apk");
    }
}
