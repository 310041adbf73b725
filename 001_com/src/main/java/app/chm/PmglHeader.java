/*
 * Reads the four little-endian 32-bit fields of a PMGL listing header from the file's current
 * position.
 */
package app.chm;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PmglHeader
{
	public static final String SIGNATURE = "PMGL";
	public static final int LISTING_HEADER_SIZE = 20;
	/**
	 * The 4 signature bytes are excluded, so read expects the file to be positioned just after the
	 * signature.
	 */
	public static final int HEADER_BYTES = LISTING_HEADER_SIZE - 4;
	public String signature = new String(SIGNATURE);
	public int dataLength = 0;
	public int reserved = 0;
	public int blockCount = 0;
	public int freeSpace = 0;

	public boolean read(RandomAccessFile file)
	{
		byte[] buffer = new byte[HEADER_BYTES];
		try
		{
			file.read(buffer, 0, buffer.length);
			this.dataLength = ByteUtils.readIntLE(buffer, 0);
			this.reserved = ByteUtils.readIntLE(buffer, 4);
			this.blockCount = ByteUtils.readIntLE(buffer, 8);
			this.freeSpace = ByteUtils.readIntLE(buffer, 12);
		}
		catch (IOException e)
		{
			DebugLog.getInstance().log(DebugLog.LEVEL_ERROR, SIGNATURE, "read", e.getLocalizedMessage());
			return false;
		}		
		return true;
   }
}
