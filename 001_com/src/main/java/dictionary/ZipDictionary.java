/*
 * Reads a dictionary packed in a zip archive. The constructor drops the archive path's last four
 * characters and adds a separator to get the working path, for example "/d/x.zip" becomes "/d/x/".
 * It then opens the archive and loads its index tables. loadWords and reloadWords later pull one
 * block's offsets, content and word list into the fields WordItem exposes. Entry names are found
 * by stripping getPath() from each full path. run extracts the whole archive into the working
 * path; on failure it deletes the archive and starts an ExtractTask on the path without its last
 * four characters.
 */
package dictionary;

import app.net.queue.ByteUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class ZipDictionary extends WordItem implements Runnable {

	private File file;
	private String zipFilePath;
	/**
	 * Opened by loadIndex; a broken archive is deleted before this is set, so the readers'
	 * file.exists check also covers a null zipFile.
	 */
	private ZipFile zipFile;

	/**
	 * A path shorter than four characters makes substring throw before anything is opened.
	 */
	public ZipDictionary(final String path) {
		super(new StringBuilder(String.valueOf(path.substring(0,
				path.length() - 4))).append(File.separator).toString());
		this.zipFilePath = path;
		this.file = new File(this.zipFilePath);
		loadIndex();
	}

	/**
	 * Extracts every entry of archive s into directory path, which should end with a separator
	 * because names are appended to it directly. Existing files are left as they are and entries
	 * landing outside path are skipped. A missing archive returns false, and any exception deletes
	 * the archive and returns false.
	 */
	private static boolean unzipTo(final String s, final String path) {
		final File file = new File(s);
		boolean exists = false;
		if (!file.exists()) {
			return exists;
		}
		try {
			final BufferedInputStream bufferedInputStream = new BufferedInputStream(
					new FileInputStream(s));
			final ZipInputStream zipInputStream = new ZipInputStream(
					bufferedInputStream);
			final String message = "start:UnZipFile=" + s;

			while (true) {
				ZipEntry nextEntry = zipInputStream.getNextEntry();
				if (nextEntry != null) {
					byte[] array = new byte[4096];
					String name = nextEntry.getName();
					final File file2 = new File(String.valueOf(path) + name);
					// skip entries that would land outside the target directory
					if (!file2.getCanonicalPath().startsWith(
							new File(path).getCanonicalPath() + File.separator)) {
						continue;
					}
					if (!file2.exists()) {
						File file3 = new File(path);
						if (!file3.exists()) {
							file3.mkdirs();
						}
						BufferedOutputStream destination = new BufferedOutputStream(
								new FileOutputStream(file2), 4096);
						int count = 0;
						// read returns -1 at the end of the current entry, not the whole archive.
						while ((count = zipInputStream.read(array, 0,
								array.length)) != -1) {
							destination.write(array, 0, count);
						}
						destination.flush();
						destination.close();
					}
				} else {
					zipInputStream.close();
					final String message2 = "end:UnZipFile=" + s;
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return false;
		}
	}

	/** Reads until the array is full or the stream ends; a short stream leaves the tail as zeros. */
	private static void readFully(final InputStream in, final byte[] array) throws IOException {
		for (int off = 0, n; off < array.length && (n = in.read(array, off, array.length - off)) != -1; off += n) {
		}
	}

	/**
	 * Returns null when the archive is missing, the entry is empty, or any read fails. Reads
	 * repeat until the array is full or the stream ends.
	 */
	private byte[] readBytes(final String path) {
		byte[] arrayOfByte = null;
		try {
			final boolean exists = this.file != null && this.file.exists();
			if (exists) {
				InputStream inputStream = null;
				// A full path of getPath() + "idx" maps to the entry named "idx".
				final ZipEntry entry = this.zipFile.getEntry(path
						.substring(getPath().length()));
				inputStream = this.zipFile.getInputStream(entry);
				// getSize returns -1 when the size is unknown, so such entries also give null.
				final int size = (int) entry.getSize();
				if (size > 0) {
					final String message = " 1 path=" + path;
					arrayOfByte = new byte[size];
					readFully(inputStream, arrayOfByte);
					inputStream.close();
				}
			}
		} catch (Exception ex) {
		}
		return arrayOfByte;
	}

	/**
	 * Same lookup as readBytes, but decodes the bytes with the charset named unicode; returns null
	 * for an empty entry or on any failure.
	 */
	private String readString(final String path) {
		String  text = null;
		try {
			final String message = "path=" + path;
			final boolean exists = this.file != null && this.file.exists();
			if (exists) {
				InputStream inputStream = null;
				final ZipEntry entry = this.zipFile.getEntry(path
						.substring(getPath().length()));
				inputStream = this.zipFile.getInputStream(entry);
				final int size = (int) entry.getSize();
				if (size > 0) {
					final String message2 = " 1 path=" + path;
					final byte[] array = new byte[size];
					readFully(inputStream, array);
					inputStream.close();
					final String message3 = " end path=" + path;
					final ByteArrayOutputStream stream = new ByteArrayOutputStream();
					final BufferedOutputStream buffered = new BufferedOutputStream(stream);
					buffered.write(array);
					buffered.flush();
					text = stream.toString("unicode");
				}
			}
		} catch (Exception ex) {
		}
		return text;
	}

	/**
	 * Like readString, but returns the text as chars; this becomes the content array that get_line
	 * indexes by halved offsets.
	 */
	private char[] readChars(final String path) {
		char[] array = null;
		try {
			final boolean exists = this.file != null && this.file.exists();
			if (exists) {
				InputStream inputStream = null;
				final String message = "path=" + path;
				final ZipEntry entry = this.zipFile.getEntry(path
						.substring(getPath().length()));
				inputStream = this.zipFile.getInputStream(entry);
				final int size = (int) entry.getSize();
				if (size > 0) {
					final String message2 = " 1 path=" + path;
					final byte[] array2 = new byte[size];
					readFully(inputStream, array2);
					inputStream.close();
					final String message3 = " end path=" + path;
					final ByteArrayOutputStream stream = new ByteArrayOutputStream();
					final BufferedOutputStream buffered = new BufferedOutputStream(stream);
					buffered.write(array2);
					buffered.flush();
					array = stream.toString("unicode").toCharArray();
				}
			}
		} catch (Exception ex) {
		}
		return array;
	}

	// 加载索引
	private int loadIndex() {
		try {
			if (!this.file.exists()) {
				this.setIndexLoaded(false);
				return -1;
			}
			try {
				this.zipFile = new ZipFile(this.file);
			} catch (ZipException ex) {
				this.file.delete();
				this.setIndexLoaded(false);
				return 0;
			}
			final byte[] versionBytes = this.readBytes(this.getVersionPath());
			final String s = this.readString(this.getIndexWordsPath());
			final byte[] offsetBytes = this.readBytes(this.getIndexOffsetsPath());
			String message = "ZipDicInfo:Init zipFilePath=" + this.zipFilePath;
			if (versionBytes == null || s == null || offsetBytes == null) {
				this.setIndexLoaded(false);
				if (this.file.exists()) {
					this.file.delete();
				}
				return -2;
			}
			final int version = ByteUtils.readIntAt(versionBytes, versionBytes.length, 0, 2);
			this.setVersion(version);
			// Each index offset is a 4-byte integer, so a 12-byte table gives 3 offsets and any
			// trailing bytes short of four are ignored.
			this.indexOffsets = new int[offsetBytes.length / 4];
			for (int i = 0; i < offsetBytes.length / 4; ++i) {
				this.indexOffsets[i] = ByteUtils.readInt(offsetBytes, i << 2, 4);
			}
			// These words feed binarySearch, so they must be in compareTo order.
			this.indexWords = s.split(",");
			this.setIndexLoaded(true);
			final String s2 = this.readString(this.getAliasIndexWordsPath());
			if (s2 != null) {
				// Aliases count as loaded only once both words and offsets are read; a missing
				// offsets entry clears the flag again.
				this.setAliasesLoaded(true);
				this.aliasIndexWords = s2.split(",");

				byte[] array = this.readBytes(this.getAliasIndexOffsetsPath());
				if (array != null) {
					this.setAliasesLoaded(true);
					this.aliasIndexOffsets = new int[array.length / 4];
					for (int j = 0; j < array.length / 4; ++j) {
						this.aliasIndexOffsets[j] = ByteUtils.readInt(array, j << 2, 4);
					}
				} else {
					this.setAliasesLoaded(false);
				}
			} else {
				this.setAliasesLoaded(false);
			}
			final int version2 = 1;
			return version2;
		} catch (Exception ex2) {
			ex2.printStackTrace();
			this.setIndexLoaded(false);
			return 0;
		}
	}
	
	@Override
	public final int loadWords(int v) {
		int n;
		if (v < 0) {
			n = -6;
			this.setWordsLoaded(false);
		} else {
			final byte[] bytes = this.readBytes(this.getOffsetsPath());
			if (bytes == null) {
				n = -6;
				this.setWordsLoaded(false);
			} else {
				// Two bytes per offset, so a 10-byte table gives 5 offsets.
				this.offsets = new Integer[bytes.length / 2];
				for (int i = 0; i < this.offsets.length; i++) {
					this.offsets[i] = ByteUtils.readShort(bytes, i<<1, 2);
				}
				this.content = this.readChars(this.getContentPath());
				if (this.content != null) {
					final String string = this.readString(this.getWordsPath());
					if (string == null) {
						n = -6;
						this.setWordsLoaded(false);
					} else {
						this.words = string.split(",");
						n = 0;
						this.setWordsLoaded(true);
					}
				} else {
					n = -6;
					this.setWordsLoaded(false);
				}
			}
		}
		return n;
	}
	@Override
	protected final int reloadWords(final int n) {
        int n2;
        if (n < 0) {
            n2 = -6;
            this.setWordsLoaded(false);
        }
        else {
            final byte[] bytes = this.readBytes(this.getAliasOffsetsPath());
            if (bytes == null) {
                n2 = -6;
                this.setWordsLoaded(false);
            }
            else {
                this.offsets = new Integer[bytes.length / 2];
                for (int i = 0; i < this.offsets.length; ++i) {
                    this.offsets[i] = ByteUtils.readShort(bytes, i << 1, 2);
                }
                this.content = this.readChars(this.getAliasContentPath());
                if (this.content != null) {
                    final String string = this.readString(this.getAliasWordsPath());
                    if (string == null) {
                        n2 = -6;
                        this.setWordsLoaded(false);
                    }
                    else {
                        this.words = string.split(",");
                        n2 = 0;
                        this.setWordsLoaded(true);
                    }
                }
                else {
                    n2 = -6;
                    this.setWordsLoaded(false);
                }
            }
        }
        return n2;
	}
	
	@Override
	public final void run() {
		try {
			if (!unzipTo(this.zipFilePath, this.getPath())) {
				this.file.delete();
				// An absolute path "/d/x.zip" gives "/d/x" for the ExtractTask.
				final String absolutePath = this.file.getAbsolutePath();
				final File file = new File(
						absolutePath.substring(0, absolutePath.length() - 4));
				final ExtractTask task = new ExtractTask(file);
				task.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
