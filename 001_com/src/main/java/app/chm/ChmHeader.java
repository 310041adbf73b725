/*
 * Parses the header at the file's current position: checks the "ITSF" signature and that the
 * version is 2 or 3, then reads the directory offset, language id, and content offset and length,
 * and derives a charset name from the language id. A version 3 header carries an 8-byte total size
 * right after the first 88 bytes.
 */
package app.chm;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class ChmHeader {

	public static final String SIGNATURE = "ITSF";
	public String signature;
	public static final int VERSION_2 = 2;
	public static final int VERSION_3 = 3;
	public int version;
	public int headerLength;
	public int dirOffset;
	public int languageId;

	public String charset = new String("iso-8859-1");

	/**
	 * Maps a fixed set of language id values to charset names; any other id, including 0, yields
	 * "iso-8859-1".
	 */
	public String resolveCharset() {
		String charsetFinded = "iso-8859-1";

		switch (languageId) {
		case 0x0411:
			charsetFinded = "euc-jp";
			break;

		case 0x0412:
			charsetFinded = "euc-kr";
			break;

		case 0x0804:
			charsetFinded = "gbk";
			break;

		case 0x0C04:
		case 0x0404:
			charsetFinded = "big5";
			break;

		case 0x041F:
			charsetFinded = "ISO-8859-9";
			break;

		case 0x0419:
			charsetFinded = "ISO-8859-5";
			break;

		case 0x0405:
			charsetFinded = "ISO-8859-2";
			break;

		case 0x0408:
			charsetFinded = "ISO-8859-7";
			break;

		case 0x040D:
			charsetFinded = "ISO-8859-8";
			break;

		case 0x0401:
			charsetFinded = "iso-8859-6";
			break;
		}

		return (charsetFinded);
	}

	public long contentOffset;
	public long contentLength;
	public long totalSize;

	public static final int HEADER_SIZE_V2 = 88;
	public static final int HEADER_SIZE_V3 = 96;

	/**
	 * Returns 88 or 96 by version, and 0 for any other version value, such as before readHeader
	 * has run.
	 */
	public int getHeaderSize() {
		if (version == VERSION_2)
			return HEADER_SIZE_V2;
		else if (version == VERSION_3)
			return HEADER_SIZE_V3;
		else
			return 0;
	}

	public boolean readHeader(RandomAccessFile ardr) throws IOException {

		// The first 88 bytes are read for both versions; for version 3 the next 8 bytes follow
		// directly in the file.
		byte[] data = new byte[HEADER_SIZE_V2];
		ardr.read(data, 0, data.length);

		signature = new String(data, 0, 4);
		if (!signature.equals(SIGNATURE)) {
			DebugLog.getInstance().log(1, "ITSF", "read", "signature error:" + signature);
			return false;
		}

		version = ByteUtils.readIntLE(data, 4);
		if (version != VERSION_2 && version != VERSION_3) {
			DebugLog.getInstance().log(1, "ITSF", "read", "version error:" + version);

			return false;
		}

		headerLength = ByteUtils.readIntLE(data, 8);
		// langID 20-24

		dirOffset = ByteUtils.readIntLE(data, 16);
		languageId = ByteUtils.readIntLE(data, 20);
		charset = this.resolveCharset();

		contentOffset = ByteUtils.readLongLE(data, 72);
		contentLength = ByteUtils.readLongLE(data, 80);

		if (version == VERSION_3) {
			ardr.read(data, 0, 8);
			totalSize = ByteUtils.readLongLE(data, 0);
		} else
			totalSize = contentOffset + contentLength;

		return true;
	}
}
