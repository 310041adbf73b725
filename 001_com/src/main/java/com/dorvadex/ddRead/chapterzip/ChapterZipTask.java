/*
 * Downloads one chapter archive and, once the download finishes, extracts its entries into
 * per-chapter files. init deletes any existing file at the save path before the download begins.
 * onFinished unzips the archive, removes the task from ChapterZipManager and starts the next
 * queued one. onCancelled does the same removal but posts startNext to the application handler, so
 * the next task starts after the cancel callback has returned.
 */
package com.dorvadex.ddRead.chapterzip;

import com.dorvadex.ddRead.download2.DownloadTask;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ChapterZipTask extends DownloadTask {

    @Override
    protected void onCancelled() {
        super.onCancelled();

        ChapterZipManager.getInstance().removeTask(mDownloadInfo.bookId);
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                ChapterZipManager.getInstance().startNext();
            }
        });
    }

    @Override
    protected void onFinished() {
        super.onFinished();

        // The queue advances whether or not unzip reports success.
        unzip(mDownloadInfo.bookId, PATH.getChapDir());

        ChapterZipManager.getInstance().removeTask(mDownloadInfo.bookId);
        ChapterZipManager.getInstance().startNext();
    }

    public static final int BUFFER_SIZE = 1024 * 8;
    /**
     * Returns true only if at least one entry was written and the loop was not stopped by a write
     * failure. An archive with no entries, or one where every name contains "../", returns false.
     * folderPath only gets a trailing separator; output paths come from PATH.getChapPathName
     * instead.
     */
    public boolean unzip (String zipFile, String folderPath) {
        ZipInputStream zis = null;
        boolean flag = false;

        File file = null;
        InputStream is = null;
        try {
            file = new File(zipFile);
            is = new FileInputStream(file);
            zis = new ZipInputStream(is);

            ZipEntry zipEntry = null;
            String entryName;
            flag = false;

            while ((zipEntry = zis.getNextEntry()) != null) {
                entryName = zipEntry.getName();
                // Such entries are skipped without changing the result flag.
                if (entryName.contains("../")) {
                    continue;
                }

                if (!folderPath.endsWith("/")) {
                    folderPath += File.separator;
                }

                // entry names look like bookId_chapterId.cap
                String[] arr = entryName.split("_");

                // For "12_5.cap", arr is ["12", "5.cap"], so bookId is 12, temp is "5" and
                // chapterId becomes 4 after the decrement. A name without "_" or ".cap" throws a
                // runtime exception, which the outer catch turns into false and stops all
                // extraction.
                int bookId = Integer.parseInt(arr[0]);
                String temp= arr[1].substring(0, arr[1].indexOf(".cap"));
                int chapterId = Integer.parseInt(temp);
                // chapter files are indexed one below the number in the entry name
                --chapterId;

                String outPath  = PATH.getChapPathName(bookId, chapterId);

                File entryFile = null;
                FileOutputStream out = null;

                try {
                    entryFile = new File(outPath);
                    if (!zipEntry.isDirectory()) {
                        // A missing file is created together with its parent directories. An
                        // existing file is truncated and overwritten by the FileOutputStream.
                        if (!entryFile.exists()) {
                            entryFile.getParentFile().mkdirs();
                            entryFile.createNewFile();
                        }
                        out = new FileOutputStream(entryFile);

                        final byte[] buf = new byte[BUFFER_SIZE];
                        int readCount = 0;
                        // ZipInputStream returns -1 at the end of the current entry, not of the
                        // whole archive, so this copies exactly one entry.
                        while ((readCount = zis.read(buf, 0, BUFFER_SIZE)) != -1)
                        {
                            out.write(buf, 0, readCount);
                        }
                        out.close();
                    }
                    else {
                        if (!entryFile.exists()) {
                            if (!entryFile.mkdirs()) {
                                LOG.E("LOG", "unzipFile mkDirs Fail");
                            }
                        }
                    }

                    flag = true;
                } catch (IOException ioe) {
                    ioe.printStackTrace();

                    if ((null != entryFile) && entryFile.exists()) {
                        entryFile.delete();
                    }

                    // fail here.
                    flag = false;
                    break;
                }
            }

            zis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

            // fail here.
            flag = false;
        }

        return !flag ? false : true;
    }

    @Override
    public void init(String url, String savePath, int readpos, boolean boost) {
        super.init(url, savePath, readpos, boost);

        // Clears any previous archive at the save path, so the download writes a fresh file.
        FILE.delete(savePath);
    }
}
