/*
 * Keeps only the most recent log entry (level, class name, method name and message) in one shared
 * instance that is created on first use. Each log call overwrites the previous entry, and toString
 * formats whatever was stored last.
 */
package app.chm;

import android.annotation.SuppressLint;

public class DebugLog 
{
	public static final int LEVEL_INFO = 0;
	public static final int LEVEL_ERROR = 1;
	
	private String message;
	private String className;
	private String methodName;
	private int level;
	private static DebugLog instance;

	private DebugLog() 
	{
		this.message = new String("");
		this.className = new String("");
		this.methodName = new String("");
		this.level = LEVEL_INFO;
	}

	public static DebugLog getInstance() 
	{
		if (instance == null)
		{
			instance = new DebugLog();
		}
		return instance;
	}

	public String getClassName() 
	{
		return className;
	}

	public int getLevel() 
	{
		return level;
	}

	public String getMessage() 
	{
		return message;
	}

	public String getMethodName() 
	{
		return methodName;
	}

	/**
	 * Replaces all four fields at once, so after a failed call only the last error logged before
	 * it can still be read back.
	 */
	public void log(int level, String className, String methodName, String message) 
	{
		this.level = level;
		this.message = message;
		this.className = className;
		this.methodName = methodName;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public String toString() 
	{
		return String.format("Code:%d, ClassName:%s, MethodName:%s, message:%s", this.level, this.className, this.methodName, this.message);
	}	
}
