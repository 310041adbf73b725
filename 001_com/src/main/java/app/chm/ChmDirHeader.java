/*
 * Reads an 84-byte header block from the file's current position and accepts it only when it
 * starts with "ITSP" and its version field is 1, then copies little-endian int fields at fixed
 * byte offsets into the public fields.
 */
package app.chm;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ChmDirHeader {

	public static final String SIGNATURE = "ITSP";
	public String signature;
	public static final int VERSION = 1;
	public int version;
	public int headerLength;
	public int blockLength;
	
	public int indexDepth;
	public int indexRootBlock;

	public int firstListBlock;
	public int lastListBlock;
	public int blockCount;
	public int dataBlockCount;
	public int entryCount;
	
	public static final int HEADER_SIZE = 84;

	public boolean readHeader(RandomAccessFile ardr) throws IOException {

		byte[] data = new byte[HEADER_SIZE];
		// Reads from wherever the caller left the file pointer, which must be the start of this
		// block.
		ardr.read(data, 0, data.length);

		signature = new String(data, 0, 4);
		if (!signature.equals(SIGNATURE)) {
			DebugLog.getInstance().log(1,"ITSP", "read","signature error:"+signature);
			// After a false return only signature, and on a version error also version, have been
			// assigned.
			return false;
		}

		version = ByteUtils.readIntLE(data, 4);
		if (version != VERSION) {
			DebugLog.getInstance().log(1,"ITSP", "read","version error:"+version);
			return false;
		}

		headerLength = ByteUtils.readIntLE(data, 8);
		blockLength = ByteUtils.readIntLE(data, 16);

		indexDepth = ByteUtils.readIntLE(data, 20);
		indexRootBlock = ByteUtils.readIntLE(data, 24);

		firstListBlock = ByteUtils.readIntLE(data, 28);
		lastListBlock = ByteUtils.readIntLE(data, 32);

		blockCount = ByteUtils.readIntLE(data, 36);
		dataBlockCount = ByteUtils.readIntLE(data, 44);
		entryCount = ByteUtils.readIntLE(data, 48);
		
		return true;
	}
}
