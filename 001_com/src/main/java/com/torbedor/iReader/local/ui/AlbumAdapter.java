/*
 * Supplies the cells of a fast-scroll index: a fixed first entry for the folder section, the
 * letters A to Z, and "#". getView asks findLetterPosition whether the source file adapter set
 * through setSourceAdapter holds a label row with that title. Letters that have such a row get
 * white text, and the rest get a disabled background. findLetterPosition returns the list index of
 * the first matching label, or -1 when there is no source, it is empty, or nothing matches.
 */
package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.Util;

import app.bookfile.FileBrowserAdapter;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter
{
	private Context	context;

	private FileBrowserAdapter sourceAdapter;

	public AlbumAdapter(Context ctx)
	{
		context = ctx;
	}

	/**
	 * Linear scan that matches titles case-insensitively and only on label items, so "b" finds a
	 * label titled "B".
	 */
	public int findLetterPosition(String fileLetter)
	{
		int position = -1;

		if (sourceAdapter != null)
		{
			if (sourceAdapter.getCount() > 0)
			{
				FileBrowserAdapter adapter = sourceAdapter;
				FileItem item;
				ArrayList<FileItem> items = adapter.getItems();
				for (int i = 0; i < items.size(); i++)
				{
					item = items.get(i);
					if (item != null)
					{
						if (item.mTitle != null && item.mTitle.equalsIgnoreCase(fileLetter) && item.isLabel())
						{
							position = i;
							break;
						}
					}
				}
			}
		}

		return position;
	}

	public void setSourceAdapter(FileBrowserAdapter adapter)
	{
		sourceAdapter = adapter;
	}

	/**
	 * Entry 0 is the folder section header, followed by 26 letters and "#", so getCount is 28.
	 */
	private static final String	arrs[]	= { "文件夹", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	@Override
	public int getCount()
	{
		return arrs.length;
	}

	@Override
	public Object getItem(int position)
	{
		return arrs[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		TextView textView;
		// The view and the TextView are the same object, and the tag set below points at itself,
		// so a recycled view gives back its TextView.
		if (convertView == null)
		{
			textView = new TextView(this.context);
			view = textView;
		}
		else
		{
			view = convertView;
			textView = (TextView) convertView.getTag();
		}
		String letter = arrs[position];
		// The first entry is a word rather than a single character, so it uses size 15 instead of
		// 25.
		if (letter.equals(arrs[0]))
		{
			textView.setTextSize(15);
		}
		else
		{
			textView.setTextSize(25);
		}

		textView.setText(letter);
		textView.setGravity(Gravity.CENTER);
		view.setBackgroundResource(R.drawable.local_fast_item_s);
		textView.setTextColor(context.getResources().getColor(R.color.color_common_text_tertiary));

		// A clickable cell consumes its own taps, so the list's item-click listener does not fire
		// for letters with no section.
		int findPosition = findLetterPosition(letter);
		if (findPosition >= 0)
		{
			textView.setClickable(false);
			textView.setTextColor(APP.getResources().getColor(R.color.white));
		}
		else
		{
			view.setClickable(true);
			view.setBackgroundResource(R.color.color_dialog_fast_enabled_no);
		}

		textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		// Each cell has a fixed size of 50 by 60 dp.
		textView.setHeight(Util.dipToPixel(context, 60));
		textView.setWidth(Util.dipToPixel(context, 50));
		view.setTag(textView);
		return view;
	}
}
