package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.PATH;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * File helpers. Paths are plain strings; failures are answered, not thrown.
 */
public class FILE {

    public static boolean isExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean isDirExist(String path) {
        return path != null && path.length() > 0 && new File(path).isDirectory();
    }

    public static boolean createDir(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Creates the parent folders of the file path and returns the file. */
    public static File createDirWithFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    public static boolean createEmptyFile(String path) {
        try {
            File file = createDirWithFile(path);
            return file.exists() || file.createNewFile();
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    /** Deletes the file and creates it again, empty. */
    public static boolean delAndCreateNew(String path) {
        delete(path);
        return createEmptyFile(path);
    }

    public static boolean delete(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /** Renames the file out of the way before deleting it, so a half-deleted name is never reused. */
    public static boolean deleteFileSafe(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File tmp = new File(file.getAbsolutePath() + "." + System.currentTimeMillis() + ".del");
        if (file.renameTo(tmp)) {
            return tmp.delete();
        }
        return file.delete();
    }

    public static boolean deleteFileSafe(String path) {
        return path != null && deleteFileSafe(new File(path));
    }

    /** Deletes the folder with everything in it. */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteDirectorySafe(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File tmp = new File(dir.getAbsolutePath() + "." + System.currentTimeMillis() + ".del");
        if (dir.renameTo(tmp)) {
            return deleteDirectory(tmp);
        }
        return deleteDirectory(dir);
    }

    /** Deletes the files in the folder, keeping the folder (a file path is deleted itself). */
    public static void deleteFilesInDirectory(String path) {
        if (path == null) {
            return;
        }
        File dir = new File(path);
        if (dir.isFile()) {
            dir.delete();
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDirectory(child);
            } else {
                child.delete();
            }
        }
    }

    /** Deletes the downloaded chapters of the book. */
    public static void clearChapCache(int bookId) {
        deleteDirectory(new File(PATH.getChapDir() + bookId));
        deleteDirectory(new File(PATH.getSerializedEpubBookDir(bookId)));
    }

    public static boolean rename(String from, String to) {
        if (from == null || to == null) {
            return false;
        }
        File src = new File(from);
        if (!src.exists()) {
            return false;
        }
        File dst = createDirWithFile(to);
        if (dst.exists()) {
            dst.delete();
        }
        return src.renameTo(dst);
    }

    /** Copies the stream into the file and closes the stream: 0 when done, -1 when not. */
    public static int copy(InputStream in, String to) {
        if (in == null || to == null) {
            close(in);
            return -1;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(createDirWithFile(to));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.flush();
            return 0;
        } catch (Exception e) {
            LOG.e(e);
            return -1;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Copies the file: 0 when done, -1 when not. */
    public static int copy(String from, String to) {
        if (!isExist(from)) {
            return -1;
        }
        try {
            return copy(new FileInputStream(from), to);
        } catch (Exception e) {
            LOG.e(e);
            return -1;
        }
    }

    public static boolean copyFileUsingFileChannels(String from, String to) {
        FileChannel in = null;
        FileChannel out = null;
        try {
            in = new FileInputStream(from).getChannel();
            out = new FileOutputStream(createDirWithFile(to)).getChannel();
            out.transferFrom(in, 0, in.size());
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignore) {
        }
    }

    public static byte[] readToByte(String path) {
        if (!isExist(path)) {
            return null;
        }
        InputStream in = null;
        try {
            File file = new File(path);
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } catch (Exception e) {
            LOG.e(e);
            return null;
        } finally {
            close(in);
        }
    }

    /** The file's text (UTF-8); null when it cannot be read. */
    public static String read(String path) {
        byte[] data = readToByte(path);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String readPathContent(String path) {
        return read(path);
    }

    /** Reads length bytes at the file offset into buf at index. */
    public static boolean readData(String path, long offset, int length, byte[] buf, int index) {
        if (!isExist(path) || buf == null || index + length > buf.length) {
            return false;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
            raf.seek(offset);
            raf.readFully(buf, index, length);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        } finally {
            close(raf);
        }
    }

    /** Writes the bytes as the whole file, through a temporary file. */
    public static boolean writeFile(byte[] data, String path) {
        return writeFileReturnError(data, path) == null;
    }

    /** As writeFile; answers the failure, or null when written. */
    public static String writeFileReturnError(byte[] data, String path) {
        if (data == null || path == null) {
            return "no data or path";
        }
        File tmp = createDirWithFile(path + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(data);
            out.flush();
            close(out);
            out = null;
            File target = new File(path);
            if (target.exists()) {
                target.delete();
            }
            if (!tmp.renameTo(target)) {
                return "rename failed: " + path;
            }
            return null;
        } catch (Exception e) {
            LOG.e(e);
            tmp.delete();
            return e.toString();
        } finally {
            close(out);
        }
    }

    public static boolean writePathContent(String path, String content) {
        return content != null && writeFile(content.getBytes(StandardCharsets.UTF_8), path);
    }

    public static long getSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }

    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += getFileSize(child);
            }
        }
        return total;
    }

    public static long getLastModified(String path) {
        return path == null ? 0 : new File(path).lastModified();
    }

    /** The file name of the path. */
    public static String getName(String path) {
        if (path == null) {
            return "";
        }
        int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(i + 1);
    }

    /** The folder part of the path, ending with '/'. */
    public static String getPath(String path) {
        if (path == null) {
            return "";
        }
        int i = path.lastIndexOf('/');
        return i < 0 ? "" : path.substring(0, i + 1);
    }

    /** The file name without folder and extension. */
    public static String getNameNoPostfix(String path) {
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension, lower case, without the dot; "" when there is none. */
    public static String getExt(String path) {
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase() : "";
    }

    // ---- versioned folders: [path]/[number]/ ----

    private static int[] versions(String path) {
        File[] children = path == null ? null : new File(path).listFiles();
        if (children == null) {
            return new int[0];
        }
        int[] out = new int[children.length];
        int n = 0;
        for (File child : children) {
            if (!child.isDirectory()) {
                continue;
            }
            try {
                out[n++] = Integer.parseInt(child.getName());
            } catch (NumberFormatException ignore) {
            }
        }
        int[] result = new int[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    private static String withSlash(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    /** The highest numbered sub-folder; -1 when there is none. */
    public static int getMaxVersion(String path) {
        int max = -1;
        for (int v : versions(path)) {
            max = Math.max(max, v);
        }
        return max;
    }

    /** The highest numbered sub-folder's path, or null. */
    public static String getMaxVersionDir(String path) {
        int max = getMaxVersion(path);
        return max < 0 ? null : withSlash(path) + max + "/";
    }

    /** The numbered sub-folders below the highest one. */
    public static String[] getVersionDirBelowMax(String path) {
        int max = getMaxVersion(path);
        int[] all = versions(path);
        java.util.List<String> list = new java.util.ArrayList<>();
        for (int v : all) {
            if (v < max) {
                list.add(withSlash(path) + v + "/");
            }
        }
        return list.toArray(new String[0]);
    }
}
