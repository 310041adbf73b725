package com.torbedor.iReader.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Packing of bytes and archives: gzip (compress/decompress, and encode/decode of the stored and
 * sent records), zlib (zip/unzip of bytes), and unpacking of zip archives and plugin apks.
 * Failures answer null or false.
 */
public class ApkUtil {

    // ---- bytes ----

    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        } catch (IOException e) {
            LOG.e(e);
            return null;
        }
        return out.toByteArray();
    }

    public static byte[] compress(String text) {
        return text == null ? null : compress(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decompress(byte[] data) {
        if (data == null) {
            return null;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return readAll(in);
        } catch (IOException e) {
            LOG.e(e);
            return null;
        }
    }

    /** The form records are stored and sent in. */
    public static byte[] encode(byte[] data) {
        return compress(data);
    }

    public static byte[] decode(byte[] data) {
        return decompress(data);
    }

    public static byte[] zip(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
            z.write(data);
        } catch (IOException e) {
            LOG.e(e);
            return null;
        }
        return out.toByteArray();
    }

    public static byte[] unzip(byte[] data) {
        if (data == null) {
            return null;
        }
        try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
            return readAll(in);
        } catch (IOException e) {
            LOG.e(e);
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- archives ----

    /** Unpacks the zip archive into the folder. */
    /** The text (UTF-8) of one entry of a zip/apk; null when the file or the entry is missing. */
    public static String readZipEntry(String zipPath, String entryName) {
        return GzipUtil.readZipEntry(zipPath, entryName);
    }

    public static boolean unzip(File zipFile, String toDir) {
        return extract(zipFile == null ? null : zipFile.getAbsolutePath(), toDir, "", false, null);
    }

    /** Unpacks the archive into the directory; the flag is kept for callers (files are replaced). */
    public static boolean unzip(String zipPath, String toDir, boolean overwrite) {
        return extract(zipPath, toDir, "", false, null);
    }

    public static boolean unzip(String zipPath, String toDir) {
        return extract(zipPath, toDir, "", false, null);
    }

    /** Unpacks the archive's folder (e.g. "assets") into outPath, keeping the folder's name. */
    public static boolean extractFolder(String apkPath, String outPath, String relPath) {
        return extract(apkPath, outPath, relPath, false, null);
    }

    /**
     * Unpacks the native libraries under fromRelPath (e.g. "lib/arm64-v8a/") flat into the
     * plugin's folder. A plugin without libraries is fine.
     */
    public static boolean extractSoLibs(String apkPath, String toDir, String fromRelPath, String pathInfo) {
        return extract(apkPath, toDir, fromRelPath, true, ".so");
    }

    private static boolean extract(String archive, String toDir, String prefix, boolean flat, String suffix) {
        if (archive == null || toDir == null || !new File(archive).exists()) {
            return false;
        }
        String base = toDir.endsWith("/") ? toDir : toDir + "/";
        String pre = prefix == null ? "" : prefix;
        File baseDir = new File(base);
        try (ZipFile zip = new ZipFile(archive)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!name.startsWith(pre) || entry.isDirectory() || (suffix != null && !name.endsWith(suffix))) {
                    continue;
                }
                String rel = flat ? name.substring(name.lastIndexOf('/') + 1) : name;
                File target = new File(baseDir, rel);
                if (!target.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            LOG.e(e);
            return false;
        }
    }
}
