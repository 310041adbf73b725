/*
 * Overrides listCacheFiles to pick the log files to send. It takes readable, non-empty files in
 * the log directory that end in the crash-collect suffix and whose path does not end in
 * PROCESSED_SUFFIX. A file is taken only while the inherited maxSize total plus its length stays
 * below lastSendTime.
 */
package com.torbedor.iReader.crashcollect;

import com.torbedor.iReader.app.PATH;

import app.event.LogCacheUploader;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class LogFileCollector extends LogCacheUploader
{
	public static final String PROCESSED_SUFFIX = ".cshiz";

	public LogFileCollector()
	{

	}

	@Override
	protected java.util.List<File> listCacheFiles()
	{
		File dir = new File(PATH.getLogDir());
		if (!dir.exists())
		{
			// Null, not an empty list, is returned when the directory is missing.
			return null;
		}
		final java.util.List<File> logs = new ArrayList<File>();
		// The array listFiles returns is discarded; accepted files are collected into logs inside
		// the filter, and each one adds its length to maxSize.
		dir.listFiles(new FileFilter()
		{

			@Override
			public boolean accept(File pathname)
			{
				if (null == pathname)
				{
					return false;
				}
				long curSize = pathname.length();
				if (curSize <= 0)
				{
					return false;
				}

				long prediction = maxSize + curSize;
				if (pathname.getName().endsWith(CrashCollectConstants.FILE_SUFFIX) && pathname.canRead())
				{
					if (prediction < lastSendTime && !pathname.getAbsolutePath().endsWith(PROCESSED_SUFFIX))
					{
						maxSize = prediction;
						logs.add(pathname);
						return true;
					}
				}
				return false;
			}

		});
		return logs;
	}
}
