/*
 * Decodes one entry of a directory listing from a byte buffer and keeps its path, a set of flag
 * bits derived from that path, and three numeric values. readEntry fills every field and returns
 * the position just past the entry, so consecutive entries are read by passing each result back in
 * as the next offset. The predicates and path helpers then read only the stored flags and path.
 */
package app.chm;

import java.io.UnsupportedEncodingException;

public final class ChmDirEntry {

	public byte flags;

	public static final byte FLAG_NONE = 0x0;
	public static final byte FLAG_ABSOLUTE = 0x01;
	/**
	 * Same bit as FLAG_ABSOLUTE, so either name tests and sets the same flag.
	 */
	public static final byte FLAG_ABSOLUTE_PATH = 0x01;
	public static final byte FLAG_RELATIVE = 0x02;
	public static final byte FLAG_SPECIAL = 0x04;
	
	public static final byte FLAG_FILE = 0x08;
	public static final byte FLAG_DIR = 0x10;
	public static final byte FLAG_MASK = 0x1F;

	public static final byte FLAG_HTML = 0x20;
	public static final byte FLAG_HHC = 0x40;
	public static final byte FLAG_FILE_ABSOLUTE =  (FLAG_FILE | FLAG_ABSOLUTE);

	public String path;

	public byte space;
	public int section;
	public int offset;

	/**
	 * Returns everything before the last '/', e.g. "/a/b.htm" gives "/a"; a null path or one
	 * without a slash gives an empty string.
	 */
	public String getDirectory() {

		if (path == null)
			return "";

		int index = path.lastIndexOf('/');
		if (-1 == index)
			return "";

		return path.substring(0, index);
	}

	/**
	 * Returns the text after the last '/', which is empty for a path ending in '/', and null when
	 * the path is null or has no slash.
	 */
	public String getFileName() {

		if (path == null)
			return null;

		int index = path.lastIndexOf('/');
		if (-1 == index)
			return null;

		return path.substring(index + 1);
	}

	public boolean isDirectoryRoot() {
		// Tests equality rather than a mask: readEntry yields exactly this value for a path that
		// ends in '/', starts with '/' and is not special.
		return (flags == (FLAG_DIR | FLAG_ABSOLUTE)? true : false);
	}

	public boolean isAbsoluteFile() {
		return ((flags & FLAG_FILE_ABSOLUTE) == FLAG_FILE_ABSOLUTE ? true : false);
	}
	
	public boolean isTocFile() {
		return (( flags & FLAG_HHC) == FLAG_HHC ? true : false);
	}

	public boolean isHtmlFile() {
		return ((flags & FLAG_HTML) == FLAG_HTML ? true : false);
	}

	public boolean	matchesName(String name)
	{
		if (path == null || name == null)
			return false;
		
		// tolerate a one-character prefix on the given name
		if (name.length() - path.length() == 1)
			name = name.substring(1);
		
		// The comparison ignores case, so a name "/A.HTM" matches a stored path "/a.htm".
		return path.equalsIgnoreCase(name);
	}

	public boolean isRelative() {
		return ((flags & FLAG_RELATIVE) == FLAG_RELATIVE ? true : false);
	}

	public boolean isSpecial() {
		return ((flags & FLAG_SPECIAL) == FLAG_SPECIAL ? true : false);
	}

	public int readEntry(byte[] buffer, int offset, String encoding) throws UnsupportedEncodingException {

		int nameLength = 0;

		// values are stored as 7-bit groups, high bit set on all but the last byte
		do {
			if (offset >= buffer.length)
				throw new UnsupportedEncodingException("directory entry truncated");
			// Example: bytes 0x81 0x05 give (1 << 7) | 5 = 133, and the loop condition also
			// consumes the final byte, leaving offset just past the number.
			nameLength = (nameLength << 7) | (buffer[offset] & 0x7F);
		} while ((buffer[offset++] & 0x80) == 0x80);

		// The name needs at least one byte and must fit in what remains, which also keeps the
		// later charAt(0) and buffer[offset - 1] in range.
		if (nameLength < 1 || nameLength > buffer.length - offset)
			throw new UnsupportedEncodingException("invalid directory entry name length: " + nameLength);

		path = new String(buffer, offset, nameLength, "utf8");
		offset += nameLength;
		flags = 0;

		if (buffer[offset - 1] == '/') {
			flags |= ChmDirEntry.FLAG_DIR;
		} else {
			flags |= ChmDirEntry.FLAG_FILE;

			// lastIndexOf finds the text anywhere in the path, so ".html" matches too; only paths
			// without any ".htm" are checked for ".hhc".
			if (-1 != path.lastIndexOf(".htm") || -1 != path.lastIndexOf(".HTM")) {

				flags |= ChmDirEntry.FLAG_HTML;

			} else {
				if (-1 != path.lastIndexOf(".hhc") || -1 != path.lastIndexOf(".HHC"))
					flags |= ChmDirEntry.FLAG_HHC;
			}
		}

		if (path.charAt(0) == '/') {
			if (path.length() > 1 && (path.charAt(1) == '#' || path.charAt(1) == '$'))
				flags |= ChmDirEntry.FLAG_SPECIAL;
			else
				flags |= ChmDirEntry.FLAG_ABSOLUTE;
		} else
			flags |= ChmDirEntry.FLAG_RELATIVE;

		long temp = 0;

		do {
			if (offset >= buffer.length)
				throw new UnsupportedEncodingException("directory entry truncated");
			temp = (temp << 7) | (buffer[offset] & 0x7F);
		} while ((buffer[offset++] & 0x80) == 0x80);
		// The cast keeps only the low 8 bits of the decoded value.
		space = (byte) temp;

		temp = 0;
		do {
			if (offset >= buffer.length)
				throw new UnsupportedEncodingException("directory entry truncated");
			temp = (temp << 7) | (buffer[offset] & 0x7F);
		} while ((buffer[offset++] & 0x80) == 0x80);
		section = (int) temp;

		temp = 0;
		do {
			if (offset >= buffer.length)
				throw new UnsupportedEncodingException("directory entry truncated");
			temp = (temp << 7) | (buffer[offset] & 0x7F);
		} while ((buffer[offset++] & 0x80) == 0x80);
		this.offset = (int) temp;

		return offset;
	}
}
