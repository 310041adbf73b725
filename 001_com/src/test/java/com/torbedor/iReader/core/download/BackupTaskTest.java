package com.torbedor.iReader.core.download;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A settings backup whose zip cannot be read tells its listener that it failed. */
@RunWith(RobolectricTestRunner.class)
public class BackupTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aBackupWhoseZipIsGoneEndsAsAFailure() {
        final List<String> ends = new ArrayList<>();
        BackupTask task = new BackupTask();
        task.init(new File(folder.getRoot(), "config.zip").getPath(), "http://127.0.0.1:1/backup", "localSet", true);
        task.setOnBackupRestoreEventListener(new BackupRestoreListener() {
            @Override
            public void onFail(EventType mode) {
                ends.add("fail");
            }

            @Override
            public void onSuccess(EventType mode) {
                ends.add("success");
            }
        });
        task.start();
        assertEquals(Collections.singletonList("fail"), ends);
    }
}
