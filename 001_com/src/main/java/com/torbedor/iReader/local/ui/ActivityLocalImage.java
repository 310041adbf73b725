/*
 * Lets the user browse folders for image files and apply a chosen image either as the reader's
 * custom background theme or as a book's cover. onCreate limits the browser to image suffixes and
 * picks a start folder: the saved last folder, or the storage root if that folder is missing or
 * unreadable. It also reads an optional "BookPath" extra, wires the list view to an
 * ImageFileBrowserAdapter, and lets initData install the click handlers. Directory taps reload the
 * list through loadDirectory, and label taps end browsing through onDone. Loaded listings and
 * apply requests arrive through handleMessage, where what 808 leads to applyCoverImage, which
 * branches on whether bookPath is empty. finish saves the current folder so the next launch starts
 * there.
 */
package com.torbedor.iReader.local.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.bookfile.ExtensionFileFilter;
import app.bookfile.FileBrowserAdapter;
import app.bookfile.ImageFileBrowserAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ActivityLocalImage extends ActivityLocalBase
{
	/**
	 * Path of the image applied last; handleMessage 808 uses it to refresh that row's button
	 * before applyCoverImage overwrites it.
	 */
	private String coverImagePath;
	/**
	 * Null or empty means the chosen image becomes the reader background; otherwise it holds the
	 * book whose cover is changed.
	 */
	private String bookPath;

	@Override
	protected void setFileList(ArrayList<FileItem> list)
	{
		super.setFileList(list);
	}

	@Override
	protected void goBack()
	{
		super.goBack();

	}

	@Override
	public void initData()
	{
		fileListView.initGestureListener(this);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// selectedItem is shared with the long-click handler and onCreateContextMenu,
				// which reads it to decide whether to show the folder dialog.
				selectedItem = null;
				FileBrowserAdapter adapter = (FileBrowserAdapter) fileListView.getAdapter();
				selectedItem = (FileItem) adapter.getItem(position);

				// Stores the scroll offset of the folder being left, keyed by its path, before
				// navigation changes currentPath.
				scrollPositions.put(currentPath, fileListView.getFirstVisiblePosition());

				// Image file rows get no action on a tap here, so only labels and directories
				// react.
				if (selectedItem.isLabel())
				{
					onDone();
				}
				else if (selectedItem.isDirectory())
				{
					String rootpath = selectedItem.mFile.getAbsolutePath();

					loadDirectory(rootpath, fileSuffixes, false);
				}
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			}
		});

		// Only directories consume the long press and open the folder context menu; returning
		// false for files leaves the event unhandled.
		fileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				FileBrowserAdapter adapter = (FileBrowserAdapter) fileListView.getAdapter();
				selectedItem = (FileItem) adapter.getItem(position);
				if (selectedItem.isDirectory())
				{
					openContextMenu(fileListView);
					return true;
				}

				return false;
			}
		});
	}
	
	@Override
	public void scrollToPosition(int position) {
		if (fileListView != null) {
			fileListView.setSelection(position);
		}
	}

	/**
	 * Background branch: an empty path clears the background image, and any other image is scaled
	 * to the window size and activated as "theme_user". Cover branch: an empty path restores the
	 * default cover location derived from the book file.
	 */
	protected void applyCoverImage(String newPath)
	{
		this.coverImagePath = newPath;
		String oldPath = bookPath;
		if (oldPath == null || oldPath.equals(""))
		{
			ConfigChanger cc = new ConfigChanger();

			if (newPath == null || newPath.equals(""))
			{
				cc.bgImgTo(null, null, false);
			}
			else
			{
				int w = 0;
				int h = 0;

				// 取当前窗口大小。
				try {
					WindowMetrics m = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(ActivityLocalImage.this);
					w = m.getBounds().width();
					h = m.getBounds().height();
				}catch (Exception e){
				}

				// Falls back to display metrics when the window-metrics call threw or reported a
				// zero dimension.
				if(h == 0 || w == 0) {
					// 取默认尺寸
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					w = dm.widthPixels;
					h = dm.heightPixels;
				}

				// The scaled copy always goes to this one file, so each new background overwrites
				// the last; for that reason a cached bitmap for the path is recycled below.
				String tmp = PATH.getSkinDir() + "user_Reader_theme_bg";
				String zoomedPic = "";
				try
				{
					zoomedPic = BitmapUtil.zoomImageToFile(getApplicationContext(), newPath, tmp, h, w);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				// An empty result, after an IOException or an empty return, leaves the current
				// theme unchanged.
				if (!TextUtils.isEmpty(zoomedPic))
				{
					// 回收缓存中同路径的旧图
					Bitmap theme = VolleyLoader.getInstance().getCachedBitmap(zoomedPic);
					if (theme != null && !theme.isRecycled())
					{
						theme.recycle();
					}

					// The user theme uses the scaled file for both background and preview, and is
					// then switched to.
					Config_Read_Theme c = Config_Read_Theme.forName("theme_user");
					c.setBgImagePath(zoomedPic);
					c.setPreviewImagePath(zoomedPic);
					c.setUseBgImage(true);
					cc.themeTo("theme_user", false);
				}
			}
		}
		else // 书籍封面
		{
			// The cover path is written back through the book's database record.
			BookItem bi = DBAdapter.getInstance().queryBook(bookPath);

			if (newPath == null || newPath.equals(""))
			{
				bi.mCoverPath = PATH.getCoverPathName(bi.mFile);
			}
			else
			{
				bi.mCoverPath = newPath;
			}

			DBAdapter.getInstance().updateBook(bi);
		}
	}

	@Override
	public void finish()
	{
		BEvent.event("ps010201");
		// onCreate reads this key as the start folder on the next launch.
		SPHelper.getInstance().setString("LastlocalCoverPath", currentPath);
		super.finish();
		Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		boolean result = false;
		switch (msg.what)
		{
			// A loaded listing: arg1 is the fast-scroll mode (LocalListView draws its pinned
			// header only for 2), and obj is the item list.
			case 802:
				fileListView.setFastScrollMode(msg.arg1);
				setFileList((ArrayList<FileItem>) msg.obj);
				dismissProgress();
				hideProgress();
				result = true;
				break;
			// Consumed with no action so the base class does not handle it.
			case 811:
				result = true;
				break;
			// obj is the new image path and arg2 the id of the toggle inside each row; the
			// previously applied row is refreshed before the new image is applied. Other what
			// values go to super.
			case 808:
				if (msg.obj instanceof String)
				{
					updateItemButton(coverImagePath, msg.arg2);
					applyCoverImage(String.valueOf(msg.obj));
				}
				result = true;
				break;
		}

		return result || super.handleMessage(msg);
	}

	/**
	 * Scans only the currently attached child rows, each tagged with its FileItem, and syncs the
	 * toggle's checked state and text with mSelected on the non-label row whose full path matches.
	 */
	private void updateItemButton(String path, int button)
	{
		ViewGroup parent;
		FileItem fileItem;
		CompoundButton_EX ck;
		int childCount = fileListView.getChildCount();
		View convertView;
		for (int i = 0; i < childCount; i++)
		{
			convertView = fileListView.getChildAt(i);
			parent = (ViewGroup) convertView;
			fileItem = (FileItem) parent.getTag();

			if (fileItem.getFullPath().equals(path) && !fileItem.isLabel())
			{
				ck = (CompoundButton_EX) parent.findViewById(button);
				ck.setChecked(fileItem.mSelected);
				if (fileItem.mSelected)
				{
					ck.setText(APP.getResources().getString(R.string.btn_apply_ed));
				}
				else
				{
					ck.setText(APP.getResources().getString(R.string.btn_apply));
				}
				ck.invalidate();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ActivityAgent.onTrace("com.torbedor.iReader.local.ui.ActivityLocalImage", "onCreate", true);
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.file_browser_image);

		// Image extensions are used only when no suffixes were set beforehand.
		if (fileSuffixes == null || fileSuffixes.length <= 0)
		{
			fileSuffixes = ExtensionFileFilter.IMAGE_EXTENSIONS;
		}

		imageOnly = true;

		if (currentPath == null || currentPath.equals(""))
		{
			currentPath = PATH.getCoverDir();
			// The saved last folder overrides the cover directory, which is only the default when
			// nothing was saved.
			currentPath = SPHelper.getInstance().getString("LastlocalCoverPath", currentPath);

			File file = new File(currentPath);
			if (file.exists() == false || file.canRead() == false)
			{
				currentPath = StorageUtil.getStorageRootDir();
			}
		}

		bookPath = "";
		Intent intent = getIntent();
		if (intent != null)
		{
			// getStringExtra gives null when the extra is missing; applyCoverImage treats null the
			// same as an empty string.
			bookPath = intent.getStringExtra("BookPath");
		}

		initViews();
		fileListView = (LocalListView) findViewById(R.id.file_browser_list_id);
		fileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		fileListView.setCacheColorHint(0x00000000);
		fileListView.setSmoothScrollbarEnabled(true);
		fileListView.setFastScrollEnabled(true);
		fileAdapter = new ImageFileBrowserAdapter(getApplicationContext(), getHandler(), null, ListView.CHOICE_MODE_SINGLE);
		fileListView.setAdapter((ImageFileBrowserAdapter) fileAdapter);
		APP.setPauseOnScrollListener(fileListView);
		// initData needs fileListView and its adapter already set; refreshList then loads the
		// start folder, and registerForContextMenu lets the long-click handler open the menu.
		initData();
		refreshList();
		registerForContextMenu(fileListView);
		ActivityAgent.onTrace("com.torbedor.iReader.local.ui.ActivityLocalImage", "onCreate", false);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		if (selectedItem == null || !selectedItem.isDirectory())
		{
			return;
		}

		APP.showDialog(APP.getString(R.string.setting_common_dir), APP.getString(R.string.local_file_dir), new IDefaultFooterListener() {
			@Override
			public void onEvent(int what, Object msg)
			{
				switch (what)
				{
					// Event 11 saves the long-pressed folder as the default image folder; every
					// other event does nothing.
					case 11: {
						SPHelper.getInstance().setString("localSettingImagePath", selectedItem.getFullPath());
						APP.showToast(R.string.file_tip_setting_path_ok);
					}
					break;
					case 1:
					default:
						break;
				}
			}
		}, null);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart()
	{
		ActivityAgent.onTrace("com.torbedor.iReader.local.ui.ActivityLocalImage", "onRestart", true);
		super.onRestart();
		ActivityAgent.onTrace("com.torbedor.iReader.local.ui.ActivityLocalImage", "onRestart", false);
	}

	@Override
	public void onResume()
	{
		ActivityAgent.onTrace("com.torbedor.iReader.local.ui.ActivityLocalImage", "onResume", true);
		super.onResume();
		ActivityAgent.onTrace("com.torbedor.iReader.local.ui.ActivityLocalImage", "onResume", false);
	}

	@Override
	public void onStart()
	{
		ActivityAgent.onTrace("com.torbedor.iReader.local.ui.ActivityLocalImage", "onStart", true);
		super.onStart();
		ActivityAgent.onTrace("com.torbedor.iReader.local.ui.ActivityLocalImage", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		ActivityAgent.onTrace("com.torbedor.iReader.local.ui.ActivityLocalImage", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}

}
