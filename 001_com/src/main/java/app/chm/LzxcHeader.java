/*
 * Parses the LZXC control data of a compressed section into the values the decompressor needs:
 * reset interval, window size and windows per reset, each stored as a little-endian 32-bit field.
 * read takes the bytes from the file's current position and passes them to parse. parse checks the
 * signature and sizes and derives resetBlockCount.
 */
package app.chm;

import java.io.IOException;
import java.io.RandomAccessFile;

public class LzxcHeader
{
	public static final String SIGNATURE = "LZXC";
	public static final int LEGACY_HEADER_SIZE = 24;
	public static final int HEADER_SIZE = LEGACY_HEADER_SIZE + 4;

    public int version = 0;
	public String signatureText = new String("");
	public int format = 0;
	public int resetInterval = 0;
	public int windowSize = 0;
	public int windowsPerReset = 0;
	public int totalLength = 0;
	public int resetBlockCount = 0;

    /**
     * Returns the position of the lowest set bit of windowSize, or 0 when windowSize is 0. For
     * example, 0x10000 ends the loop with bitNumber 17 and returns 16.
     */
    public int lowestSetBit()
	{
		int i = 1;
		int bitNumber = 1;
		while(i != 0 && ((windowSize & i) == 0))
		{
			i <<= 1;
			bitNumber++;
		}
		if (i == 0)
		{
			return 0;
		}
		else
		{
			return bitNumber - 1;
		}
	}

	public boolean read(RandomAccessFile file)
	{
		byte[] buffer = new byte[HEADER_SIZE];
        try 
        {
            file.read(buffer, 0, buffer.length);
        }
        catch (IOException e)
        {
        	DebugLog.getInstance().log(DebugLog.LEVEL_ERROR, "LZXCControl", "read", e.getLocalizedMessage());
            return false;
        }
        return parse(buffer);
	}

	public boolean parse(byte[] buffer)
    {
        this.version = ByteUtils.readIntLE(buffer, 0);

        this.signatureText = new String(buffer, 4, 4);
        if (!this.signatureText.equals(SIGNATURE))
        {
        	DebugLog.getInstance().log(DebugLog.LEVEL_ERROR, "LZXCControl", "read", "signature error:" + this.signatureText);
            return false;
        }
        this.format = ByteUtils.readIntLE(buffer, 8);
        this.resetInterval  = ByteUtils.readIntLE(buffer, 12);
        this.windowSize = ByteUtils.readIntLE(buffer, 16);
        this.windowsPerReset = ByteUtils.readIntLE(buffer, 20);
        if (this.version >= HEADER_SIZE)
        {
            this.totalLength = ByteUtils.readIntLE(buffer, 0);
        }
        else
        {
            this.totalLength = 0;
        }

        // Format 2 stores both sizes in 32768-byte units, so a stored window of 2 becomes 65536.
        switch(this.format)
        {
	        case 2:
	        {
	        	this.resetInterval *= 32768;
	        	this.windowSize *= 32768;
	        }
	        break;
	        // no default needed
        }

        if(this.resetInterval == 0 || this.windowSize == 0)
        {
        	DebugLog.getInstance().log(DebugLog.LEVEL_ERROR, "LZXCControl", "read", "resetInterval or windowSize is 0:" + this.resetInterval + "," + this.windowSize);
            return false;
        }

        // A window of 1 is rejected because half of it is 0, which would make the divisions below
        // throw.
        if(this.windowSize == 1)
        {
        	DebugLog.getInstance().log(DebugLog.LEVEL_ERROR, "LZXCControl", "read", "windowSize is 1");
            return false;
        }
        
        // A reset interval that is not a multiple of half the window is only logged, not rejected.
        if(this.resetInterval % (this.windowSize / 2) != 0)
        {
        	DebugLog.getInstance().log(DebugLog.LEVEL_ERROR, "LZXCControl", "read", "resetInterval%(windowSize/2) is not 0");
        }

        // For example, interval 65536, window 65536 and 2 windows per reset give (65536 / 32768) *
        // 2 = 4.
        this.resetBlockCount = (this.resetInterval / (this.windowSize / 2)) * this.windowsPerReset;

        return true;
    }    
}
