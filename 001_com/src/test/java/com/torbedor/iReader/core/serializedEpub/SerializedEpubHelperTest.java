package com.torbedor.iReader.core.serializedEpub;

import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.PATH;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerializedEpubHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aPackWhoseFilesLieInSubfoldersWithoutFolderEntriesIsUnzipped() throws Exception {
        File pack = folder.newFile("pack.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack));
        zip.putNextEntry(new ZipEntry("OEBPS/text/ch1.html"));
        zip.write("<p>one</p>".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();

        assertTrue(SerializedEpubHelper.unzipIxbeBex(4711, pack.getPath(), new File(folder.getRoot(), "4711.zyepub").getPath()));
        assertTrue(new File(PATH.getSerializedEpubBookDir(4711) + "OEBPS/text/ch1.html").exists());
    }
}
