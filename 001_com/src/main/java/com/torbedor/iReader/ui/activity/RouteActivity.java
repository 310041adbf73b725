/*
 * Pass-through activity that decides where an opened file goes and then finishes at once.
 * isOfficeIntent turns the intent data into a file path and asks FileItem whether it is an office
 * file. Office files, and any intent whose data cannot be read, go with their data and extras to
 * WelcomeActivity; everything else goes to BookShelfActivityLauncher.handleIntent. Launches
 * through startActivity and startActivityForResult here carry enableGuesture=true and play a
 * push-left animation.
 */
package com.torbedor.iReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.ui.BookShelfActivityLauncher;

import java.io.File;

/**
 *	中转界面: office文件交给WelcomeActivity打开, 其余交给书架路由处理
 */
public class RouteActivity extends ActivityBase {
	/**
	 * 是否为office文件
	 */
	private boolean isOfficeIntent(Intent intent) {
		try {
			// A null intent or null data throws here and so also counts as office.
			String path = intent.getData().toString();
			return new FileItem(new File(path)).isOffice();
		} catch (Exception e) {
			e.printStackTrace();
			return true;//解析失败时按office文件处理
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.RouteActivity", "onCreate", true);
		super.onCreate(savedInstanceState);
		APP.setCurrActivity(this);
		if (isOfficeIntent(getIntent())){
			Intent intent = new Intent(this, WelcomeActivity.class);
			if (getIntent() != null) {
				intent.setData(getIntent().getData());
				if (getIntent().getExtras() != null)
					intent.putExtras(getIntent().getExtras());
			}
			startActivity(intent);
		}else {
			BookShelfActivityLauncher.handleIntent(this, getIntent());
		}
		// Finishes in both branches right after routing.
		finish();
		ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.RouteActivity", "onCreate", false);
	}

	@Override
	public void finish() {
		super.finish();
	}


	@Override
	public void startActivity(Intent intent) {
		// A null intent skips the extra but is still passed to super.
		if(intent != null) {
			intent.putExtra("enableGuesture", true);
		}
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if(intent != null) {
			intent.putExtra("enableGuesture", true);
		}
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any result, whatever its code or data, opens WelcomeActivity and closes this screen.
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent(this, WelcomeActivity.class);
		startActivity(intent);
		finish();

	}

	@Override
	public void onRestart() {
		ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.RouteActivity", "onRestart", true);
		super.onRestart();
		ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.RouteActivity", "onRestart", false);
	}

	@Override
	public void onResume() {
		ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.RouteActivity", "onResume", true);
		super.onResume();
		ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.RouteActivity", "onResume", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.RouteActivity", "onStart", true);
		super.onStart();
		ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.RouteActivity", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.RouteActivity", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}
}
