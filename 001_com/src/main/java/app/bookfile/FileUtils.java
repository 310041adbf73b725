/*
 * Static helpers delete, count and test files and read or write encoded text, while instance
 * methods copy, clear, delete and move trees under a shared cancelled flag. Text passes through
 * ApkUtil.encode before writing and ApkUtil.decode after reading, so writeFileText and
 * readFileText form a pair. The recursive instance methods check cancelled before each entry or
 * chunk and stop early once setCancelled(true) is called.
 */
package app.bookfile;

import android.text.TextUtils;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ApkUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

// 文件处理类
public final class FileUtils {

	// 删除目录下的所有内容
	public static void deleteDirectory(File path) throws IOException {
		// The filter deletes each entry as a side effect, recursing into subdirectories first; the
		// returned array is discarded and path itself is kept.
		path.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				try {
					if(pathname.isDirectory()){
						deleteDirectory(pathname);
					}
					pathname.delete();
				} catch (IOException e) {

				}
				return true;
			}
		});		
	}
	
	// 获取directory下文件的个数
	public static final int countChildren(File directory) {
		if (directory.isDirectory()) {
			// Counts only immediate entries; a non-directory gives 0.
			return directory.listFiles().length;
		}
		return 0;
	}

	// 依据给定的路径 判断是否是文件
	public static boolean isExistingFile(String file) {
		if (TextUtils.isEmpty(file)) {
			return false;
		}
		File f = new File(file);
		// True only for an existing non-directory; null or empty input gives false.
		return !f.isDirectory() && f.exists();
	}

	// 依据文件名关键字和扩展名，匹配字符串
	public static String buildFilterRegex(String fileName, String[] exts) {
		// Example: "abc" with {"txt","pdf"} gives ".*abc.*([.]txt$|[.]pdf$)"; empty exts give
		// ".*abc.*". fileName is inserted unescaped, so any regex characters in it take effect.
		String regex = (fileName != null && !"".equals(fileName)) ? (".*"
				+ fileName + ".*") : "" + ".*";
		if (exts.length > 0) {
			regex += "(";
		}
		for (int i = 0; i < exts.length; ++i) {
			if (i > 0) {
				regex += "|";
			}
			regex += ("[.]" + exts[i] + "$");
		}
		if (exts.length > 0) {
			regex += ")";
		}
		return regex;
	}

	// 读取本地文本文件，内容解码后返回
	public static String readFileText(String path) {
		String ret = "";
		File file = new File(path);
		BufferedInputStream reader = null;
		ByteArrayOutputStream writer = null;
		try {
			// A missing or empty file returns "".
			if (file.exists()) {
				// 读取文件
				byte[] data = new byte[4096];
				reader = new BufferedInputStream(new FileInputStream(file));
				// 读取字节集
				writer = new ByteArrayOutputStream();
				int charsRead = 0;
				while ((charsRead = reader.read(data, 0, data.length)) > 0) {
					writer.write(data, 0, charsRead);
				}
				if (writer.size() > 0) {
					data = ApkUtil.decode(writer.toByteArray());
					ret = new String(data, "UTF-8");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any read or decode failure deletes the file, so a later call also returns "".
			if (file.exists()) {
				file.delete();
			}
		} finally {
			try {
				FILE.close(reader);
				FILE.close(writer);
			} catch (Exception exx) {
			}
		}
		return ret;
	}

	// 写入本地文本文件，内容编码后写入
	public static void writeFileText(String path, String content) {
		// Empty content or an empty path writes nothing.
		if (StringUtil.isEmpty(content) || StringUtil.isEmpty(path))
			return;
		File file = new File(path);
		BufferedOutputStream writer = null;
		try {
			// mkdirs also creates the final path component as a directory; the delete below
			// removes that empty directory, so createNewFile can make the file while the parents
			// remain.
			file.mkdirs();
			byte[] data = content.getBytes("UTF-8");
			data = ApkUtil.encode(data);
			if (file.exists()) {
				file.delete();
			}
			if (file.createNewFile()) {
				writer = new BufferedOutputStream(new FileOutputStream(file));
				writer.write(data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (file.exists()) {
				file.delete();
			}
		} finally {
			try {
				FILE.close(writer);
			} catch (Exception exx) {
			}
		}
	}

	public static String tempPath = "";

	/**
	 * Read by every loop in the instance methods and set through setCancelled.
	 */
	boolean cancelled;

	public FileUtils() {
		cancelled = false;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	// 将src的目录copy到dest中
	public boolean copyRecursively(File src, File dest) {
		if (src.isDirectory()) {
			File dir = new File(dest.getPath() + "/");
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					return false;
				}
			}
			File[] children = src.listFiles();
			for (File child : children) {
				// A cancel seen between children ends this loop, and this level still returns
				// true; a cancel inside copyFileContents returns false, which propagates up.
				if (cancelled == true) {
					break;
				}
				if (!copyRecursively(child, new File(dest.getPath() + "/"
						+ child.getName()))) {
					return false;
				}
			}
			return true;
		} else {
			return copyFileContents(src, dest);
		}
	}

	// 将src copy到dest中，取消时返回false
	public boolean copyFileContents(File src, File dest) {
		ByteBuffer buf = ByteBuffer.allocate(4096);// 定义一个缓冲区
		try {
			FileInputStream in = new FileInputStream(src.getPath());
			FileOutputStream out = new FileOutputStream(dest.getPath());
			FileChannel srcChannel = in.getChannel();
			FileChannel dstChannel = out.getChannel();
			boolean finished;
			while (true) {
				if (srcChannel.read(buf) == -1) {
					finished = true;
					break;
				}
				// Cancellation is checked after each read and before the write, so the last chunk
				// read is not written.
				if (cancelled == true) {
					finished = false;
					break;
				}
				buf.flip();
				dstChannel.write(buf);
				buf.clear();
			}
			srcChannel.close();
			dstChannel.close();
			in.close();
			out.close();
			return finished;
		} catch (IOException e) {
			return false;
		}
	}

	// 清空目录，deletedir为true时同时删除目录本身
	public void clearDirectory(String path, boolean deletedir) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] child = file.listFiles();
			// Subdirectories are emptied before their own delete call, since File.delete removes
			// only empty directories.
			for (File c : child) {
				if (cancelled == true) {
					break;
				}
				if (c.isDirectory()) {
					clearDirectory(c.getAbsolutePath(), true);
				}
				c.delete();
			}
		}
		if (deletedir)
			file.delete();
	}

	// 删除dir下的所有内容，deleteCurrentDir为true时同时删除dir本身
	public boolean delete(File dir, boolean deleteCurrentDir) {
		// Returns false only when removing a subdirectory or dir itself fails; a plain file passed
		// as dir is deleted because isFile is true.
		if (!dir.exists()) {
			return true;
		}
		if (dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (cancelled == true) {
					break;
				}
				if (file.isDirectory()) {
					if (!delete(file, true)) {
						return false;
					}
				}
				file.delete();
			}
		}
		if (dir.isFile() || deleteCurrentDir) {
			if (!dir.delete()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same walk as delete(dir, false): directory contents are removed but dir itself is kept,
	 * while a plain file is deleted.
	 */
	public boolean delete(File dir) {
		if (!dir.exists()) {
			return true;
		}
		if (dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (cancelled == true) {
					break;
				}
				if (file.isDirectory()) {
					if (!delete(file, true)) {
						return false;
					}
				}
				file.delete();
			}
		}
		if (dir.isFile()) {
			if (!dir.delete()) {
				return false;
			}
		}
		return true;
	}

	// 将文件移动到dest
	public boolean moveFile(File src, File dest) {
		if (src.renameTo(dest)) {
			// After a successful rename src normally no longer exists, so delete returns at its
			// exists check.
			delete(src, true);
			return true;
		}
		return false;
	}

}
