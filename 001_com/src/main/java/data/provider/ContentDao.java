/*
 * Reads and writes one database table through the app's content provider, with subclasses
 * supplying the table name, columns and the mapping of an item to ContentValues. The table URI and
 * the count query are built lazily from the package-derived authority and then cached in fields.
 * queryList walks a cursor and hands each row, wrapped in CursorRow, to a RowMapper. CursorRow
 * resolves column names through an index map that all rows of this object share. Every provider
 * call catches its own errors and returns -1, 1, an empty list or nothing instead of throwing.
 */
package data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.frameworks.core.apm.contentprovider.MonitorContentProvider;

import app.AppContextHolder;

import album.AlbumAdapter;

import config.ProviderConfig;

import database.SqlDatabase;

import data.cache.CacheEntry;
import data.cache.CacheUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class for tables that are read and written through a content provider.
 */
public abstract class ContentDao<T> implements CacheEntry
{
	/**
	 * Binds the current cursor to a name-to-index map, so repeated lookups skip the cursor's own
	 * search.
	 */
	public static class CursorRow
	{
		public Cursor cursor;
		public final HashMap<String, Integer> columnIndexes;

		public CursorRow(
				Cursor cursor,
				HashMap<String, Integer> columnIndexes)
		{
			this.cursor = cursor;
			this.columnIndexes = columnIndexes;
		}

		public final int getColumnIndex(
				String columnName)
		{
			Integer i = columnIndexes.get(columnName);

			// A miss, even a failed lookup stored as -1, is cached, so each column name is
			// resolved only once per map.
			if (i == null)
			{
				try
				{
					i = cursor.getColumnIndex(columnName);
				}
				catch (Throwable t)
				{
					i = -1;
				}

				columnIndexes.put(columnName, i);
			}

			return i;
		}

		public long getLong(
				String columnName)
		{
			try
			{
				return cursor.getLong(getColumnIndex(columnName));
			}
			catch (Throwable t)
			{
				return -1;
			}
		}

		public String getString(
				String columnName)
		{
			try
			{
				return cursor.getString(getColumnIndex(columnName));
			}
			catch (Throwable t)
			{
				return "";
			}
		}
	}

	public interface RowMapper<T>
	{
		public T map(
				CursorRow cursor);
	}

	public static void closeQuietly(
			Cursor cursor)
	{
		try
		{
			if (cursor != null && ! cursor.isClosed()) cursor.close();
		}
		catch (Exception e)
		{
			// Ignore
		}
	}

	/**
	 * Passed to every CursorRow in queryList, so cached indexes assume each query uses the same
	 * getColumns() projection.
	 */
	public final HashMap<String, Integer> columnIndexCache = new HashMap<String, Integer>();
	public final Context context = AppContextHolder.getContext();
	public String countQuery;
	public final String authority;
	public Uri tableUri;

	public ContentDao()
	{
		authority = context.getPackageName() + ProviderConfig.authoritySuffix;

		// Only subclasses that are not SqlDatabase register for cache callbacks, keyed by the
		// album database file path.
		if (usesProvider()) CacheUtil.addListener(getDatabasePath(), this);
	}

	public abstract String[] getColumns();

	public abstract ContentValues toContentValues(
			T t);

	public abstract String getTableName();

	public final String getCountQuery()
	{
		// For a table named photos this yields "SELECT count(*) FROM photos".
		if (countQuery == null) countQuery = "SELECT count(*) FROM " + getTableName();

		return countQuery;
	}

	public String getDatabasePath()
	{
		return AppContextHolder.appContext.getDatabasePath(AlbumAdapter.databaseName).getAbsolutePath();
	}

	@Override
	public String getKey()
	{
		return getTableName();
	}

	public Uri getUri()
	{
		if (tableUri == null) tableUri = Uri.parse("content://" + authority + '/' + AlbumAdapter.databaseName + '/' + getTableName());

		return tableUri;
	}

	@Override
	public long getTime()
	{
		// The value reported as the time is the table's row count, or -1 if counting fails.
		return count2(null, null);
	}

	@Override
	public void setTime(
			long time)
	{
		try
		{
			// Removes every row whose timestamp is at or before the given time; provider errors
			// are swallowed.
			context.getContentResolver().delete(getUri(), "timestamp <=?", new String[]{String.valueOf(time)});
		}
		catch (Exception e)
		{
			// Ignore
		}
	}

	public boolean usesProvider()
	{
		return ! (this instanceof SqlDatabase);
	}

	public long count2(
			String selection,
			String[] selectionArgs)
	{
		Cursor cursor = null;

		try
		{
			// Reading this field makes sure the provider class is initialized before the query
			int providerFlag = MonitorContentProvider.a;

			// The complete SQL goes in the selection argument, with the literal "rawQuery" as the
			// sort order; a non-null selection is appended after " where ".
			cursor = AppContextHolder.appContext.getContentResolver().query(getUri(), null, selection == null ? getCountQuery() : getCountQuery() + " where " + selection, selectionArgs, "rawQuery");

			if (cursor != null && cursor.moveToNext()) return cursor.getLong(0);
		}
		catch (Exception e)
		{
			// Ignore
		}
		finally
		{
			closeQuietly(cursor);
		}

		return -1;
	}

	public synchronized <I extends T> long insert2(
			ContentValues contentValues)
	{
		Uri uri;

		try
		{
			uri = AppContextHolder.appContext.getContentResolver().insert(getUri(), contentValues);
		}
		catch (Exception e)
		{
			return -1;
		}

		if (uri == null) return -1;

		// For a returned URI ending in /42 this gives 42; a last segment that is not a number
		// yields 1, still a positive result.
		try
		{
			return Long.parseLong(uri.getLastPathSegment());
		}
		catch (Exception e)
		{
			return 1;
		}
	}

	public List<T> queryList(
			String selection,
			String[] args,
			String orderBy,
			ContentDao.RowMapper<T> rowMapper)
    {
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(getUri(), getColumns(), selection, args, orderBy);

			if (cursor != null && cursor.getCount() > 0)
			{
				int limit = Integer.MAX_VALUE;

				// For "date DESC LIMIT 20 OFFSET 40" the text between LIMIT and OFF trims to 20,
				// so at most 20 rows are mapped; LIMIT at position 0 is ignored.
				if (! TextUtils.isEmpty(orderBy))
				{
					int index = orderBy.indexOf("LIMIT");

					if (index > 0)
					{
						int next = orderBy.indexOf("OFF");

						if (next > 0)
							limit = Integer.valueOf(orderBy.substring(index + 5, next).trim());

						else limit = Integer.valueOf(orderBy.substring(index + 5).trim());
					}
				}

				final LinkedList<T> items = new LinkedList<T>();

				for (int i=0; cursor.moveToNext() && i<limit; i++)
				{
					items.add(rowMapper.map(new CursorRow(cursor, columnIndexCache)));
				}

				return items;
			}

			return Collections.emptyList();
		}
		catch (Throwable t)
		{
			// A malformed LIMIT, a provider error or a mapper exception all end in an empty list.
			return Collections.emptyList();
		}
    	finally
    	{
    		closeQuietly(cursor);
    	}
    }
}
