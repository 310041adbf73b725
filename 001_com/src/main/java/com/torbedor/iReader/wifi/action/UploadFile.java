/*
 * Receives uploaded files over the connection and turns them into books in the book directory.
 * execute passes receiveFiles a callback that checks free space against each part's
 * Content-length, picks a unique .tmp file for each part and records whether all bytes arrived;
 * the response code and message come from that space check. Afterwards processFiles works on a
 * background thread. When everything arrived it renames each .tmp to its real extension, or unzips
 * a .zyepubzip package and picks its .zyepub, then posts a broadcast per book; otherwise it
 * deletes the received files.
 */
package com.torbedor.iReader.wifi.action;

import android.content.Intent;
import android.os.SystemClock;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.iReader.wifi.http.FileItemHeaders;
import com.torbedor.iReader.wifi.http.UploadPart;
import com.torbedor.iReader.wifi.http.UploadCallback;
import com.torbedor.iReader.wifi.liteserver.ActionResponse;
import com.torbedor.iReader.wifi.liteserver.LiteHttpConnection;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class UploadFile extends AbsAction {
    private final static String logTag = "UploadFile";
    /**
     * Written by onProgress during receiving and read later by the processing thread; a single
     * flag covers the whole upload.
     */
    private boolean allReceived;
    /**
     * Set by checkHeaders and returned by execute as the response code and message.
     */
    private int resultCode;
    private String resultMessage;
    /**
     * processFiles matches received files with this suffix; createOutputStream writes the same
     * ".tmp" literally.
     */
    public final static String tempSuffix = ".tmp";
    public static int noSpaceCode = 100;
    public static String noSpaceMessage = "接收设备内存不足，导致传书失败";

    private void processFiles(final List<UploadPart> fileItems, final String deviceName) {
        // No thread is started for a null or empty part list.
        if (fileItems == null || fileItems.isEmpty()) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                long s = SystemClock.uptimeMillis();
                for (UploadPart item : fileItems) {
                    File file = item.file;
                    // One flag for every part: either all parts are kept and processed, or all are
                    // deleted.
                    if (allReceived) {
                        String filename = "";
                        if (!item.isFile() && item.extension.equals(".zyepubzip")) {
                            String zipDirPath = PATH.getBookDir() + File.separator + "zyepub";
                            String zipName = item.getFileName().substring(item.getFileName().lastIndexOf(File.separator) + 1);
                            // Example: an upload named "dir/book.zyepubzip" gives zipName
                            // "book.zyepubzip" and folder "book", so the package unpacks toward
                            // bookDir/zyepub/book.
                            String zipPath = zipName.substring(0, zipName.lastIndexOf(".")); //去掉扩张名的名字，作为文件夹
                            String zipDirPathFull = zipDirPath + File.separator + zipPath;
                            File zipDir = new File(zipDirPathFull);
                            // A name made only of dots would make the folder path point at the
                            // zyepub root itself, so deletion is skipped then. Otherwise the old
                            // folder is cleared so leftover files do not mix with the new ones.
                            if (zipDir.exists() && !zipPath.replace(".", "").isEmpty()) {
                                FILE.deleteDirectory(zipDir);
                            }
                            // The archive unpacks into the zyepub root, while the .zyepub is
                            // searched for in the subfolder named after the archive. The archive
                            // is therefore expected to hold its entries under that folder name.
                            ApkUtil.unzip(item.file, zipDirPath);      //解压zyepub.zip
                            if (item.file != null) {
                                item.file.delete();    //zyepub.zip删掉
                            }
                            File fileZip = null;
                            File[] files = zipDir.listFiles(new FileFilter() {
                                @Override
                                public boolean accept(File file) {
                                    return file.getAbsolutePath().endsWith(".zyepub");
                                }
                            });
                            // The first .zyepub found is used; if there is none, file stays the
                            // deleted upload and filename stays empty.
                            if (files != null && files.length > 0) {
                                fileZip = files[0];
                                file = fileZip;
                                filename = fileZip.getName();
                            }

                        } else if (file.getAbsolutePath().endsWith(tempSuffix)) {
                            String from = file.getAbsolutePath();
                            String to = PATH.getBookDir() + File.separator
                                    + FILE.getNameNoPostfix(item.file.getAbsolutePath()) + item.extension;
                            FILE.rename(from, to);
                            file = new File(to);
                            filename = item.getFileName();
                        }
                        if (file != null) {
                            // The broadcast book name is taken from the final path, after any
                            // rename or unzip.
                            String bookName = FILE.getNameNoPostfix(file.getAbsolutePath());
                            broadcastReceived(deviceName, filename, file.getAbsolutePath(), bookName);
                        }
                    } else {
                        FILE.delete(file.getAbsolutePath());
                    }
                    // Time since the thread started, so each log line is cumulative over the parts
                    // handled so far.
                    LOG.I(logTag, "processsFile " + (SystemClock.uptimeMillis() - s));
                }
            }
        }.start();
    }

    private void broadcastReceived(final String deviceName, final String filename, final String file, final String bookName) {
        // Posted to the action's handler, so the analytics call and the broadcast run there rather
        // than on the processing thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventMapData mapData = new EventMapData();
                mapData.page_type = "transfer_wifi";
                mapData.page_name = "wifi传书";
                mapData.cli_res_type = "send_success";
                ArrayMap<String, String> extMap = new ArrayMap<String, String>();
                extMap.put("source", "1");
                mapData.ext = extMap;
                Util.clickEvent(mapData);

                // "file" carries the full final path, "fileName" the book name without postfix,
                // and "clientFileName" the uploaded name.
                Intent intent = new Intent("ACTION_WIFI_RECEIVE_FILE");
                intent.putExtra("device", deviceName);
                intent.putExtra("file", file);
                intent.putExtra("fileName", bookName);
                intent.putExtra("clientFileName", filename);
                ActionManager.sendBroadcast(intent);
            }
        });
    }


    @Override
    public ActionResponse execute(String url, LiteHttpConnection socket) throws Exception {
        // processFiles gets the parts only after receiveFiles returns them.
        List<UploadPart> fileItems = socket.getHttpHelper().receiveFiles(new UploadCallback() {
            // Each report overwrites allReceived, so the last report decides whether processFiles
            // keeps the files.
            @Override
            public void onProgress(long total, long current, int items) {
                // 写入完成
                allReceived = total == current;
            }

            @Override
            public boolean checkHeaders(FileItemHeaders headers) {
                //处理空间不足的问题
                if (headers != null) {
                    String fileSizeStr = headers.getHeader("Content-length");
                    long fileSize = 0;
                    // A missing or non-numeric Content-length makes parseLong throw; the exception
                    // is caught, receiving continues, and resultCode keeps its previous value.
                    // Example: a 50 MB part with 40 MB usable sets code 100 and stops.
                    try {
                        fileSize = Long.parseLong(fileSizeStr);
                        File pathFile = new File(StorageUtil.getStorageDir());
                        if (fileSize > pathFile.getUsableSpace()) {
                            resultCode = noSpaceCode;
                            resultMessage = noSpaceMessage;
                            //存储空间不足，返回true中断接收
                            return true;
                        } else {
                            resultCode = successCode;
                            resultMessage = successMsg;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return false;
            }

            @Override
            public OutputStream createOutputStream(UploadPart fileItem) throws Exception {
                // Only parts whose isFile() is false get a stream; the others get null.
                if (!fileItem.isFile()) {
                    String fileName = fileItem.getFileName();
                    // Drops any client-side path. The remaining name must contain a dot, because
                    // the base name and extension are cut at its last dot.
                    fileName = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
                    String baseFileName = fileName.substring(0, fileName.lastIndexOf("."));
                    fileItem.extension = fileName.substring(fileName.lastIndexOf("."));
                    File dir = new File(PATH.getBookDir());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File tempFile;
                    // The loop ends at the first free name, and both the final name and its .tmp
                    // must be free. Example: if book.txt exists, i = 1 tries book(1).txt with temp
                    // book(1).tmp.
                    for (int i = 0; ; i++) {
                        String path;
                        if (i == 0)
                            path = dir.getAbsolutePath() + File.separator + fileName;
                        else
                            path = dir.getAbsolutePath() + File.separator + baseFileName + "(" + i + ")" + fileItem.extension;
                        File f = new File(path);
                        tempFile = new File(path.substring(0, path.lastIndexOf(".")) + ".tmp");
                        if (!f.exists() && !tempFile.exists()) {
                            fileItem.file = tempFile;
                            break;
                        }
                    }

                    // The receiver writes the part into the chosen .tmp file through this stream.
                    OutputStream fs = new FileOutputStream(fileItem.file);
                    return fs;
                }
                return null;
            }
        });
        // InetAddress.toString gives the "hostname/address" form, which becomes the device name in
        // the broadcast.
        processFiles(fileItems, socket.getSocket().getInetAddress().toString());
        // The response carries only a code and a message, with no body.
        ActionResponse<Void> response = new ActionResponse<Void>();
        response.code = resultCode;
        response.msg = resultMessage;
        return response;
    }

}
