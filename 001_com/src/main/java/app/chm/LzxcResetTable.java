/*
 * Parses the reset table of an LZX section: a 40-byte little-endian header followed by 8-byte
 * entries filling the rest of the buffer. read takes the larger of tableSize and 40 bytes from the
 * file's current position, and parse accepts only version 2.
 */
package app.chm;

import java.io.IOException;
import java.io.RandomAccessFile;

public class LzxcResetTable
{
	public static final int HEADER_SIZE = 40;
    public int version = 0;
    public int blockCount = 0;
    public int blockLength = 0;
    public int tableSize = 0;
    public long uncompressedLength = 0;
    public long compressedLength = 0;
    public long frameOffset = 0;
    public long[] resetTable = null;
    
    public boolean read(RandomAccessFile file, int tableSize)
    {
		byte[] buffer = new byte[tableSize < HEADER_SIZE ? HEADER_SIZE : tableSize];

        try 
        {
            file.read(buffer, 0, buffer.length);
        }
        catch (IOException e)
        {
        	DebugLog.getInstance().log(DebugLog.LEVEL_ERROR, "LZXCResetTable", "read", e.getLocalizedMessage());
            return false;
        }
        return parse(buffer);
    }

	public boolean parse(byte[] buffer) 
	{
	    this.version = ByteUtils.readIntLE(buffer, 0);
	    if(this.version != 2)
	    {
	    	DebugLog.getInstance().log(DebugLog.LEVEL_ERROR, "LZXCResetTable", "read", "version error:" + this.version);
	        return false;
	    }
	    this.blockCount = ByteUtils.readIntLE(buffer, 4);
	    this.blockLength = ByteUtils.readIntLE(buffer, 8);
	    this.tableSize = ByteUtils.readIntLE(buffer, 12);
	    this.uncompressedLength = ByteUtils.readLongLE(buffer, 16);
	    this.compressedLength = ByteUtils.readLongLE(buffer, 24);
	    this.frameOffset = ByteUtils.readLongLE(buffer, 32);
	    // The entry count comes from the buffer length, not from blockCount; a 56-byte buffer
	    // holds (56 - 40) / 8 = 2 entries.
	    int resetEntryCount = (buffer.length - HEADER_SIZE) / 8;
	    this.resetTable = new long[resetEntryCount];
	    int offset = HEADER_SIZE;
	    for(int i = 0; i < resetEntryCount; i++)
	    {
	        this.resetTable[i] = ByteUtils.readLongLE(buffer, offset);
	        offset += 8;
	    }
		return true;
	}    
}
