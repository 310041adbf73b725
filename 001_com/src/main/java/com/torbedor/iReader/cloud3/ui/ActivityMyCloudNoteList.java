/*
 * Shows the user's cloud notebooks in a list, with an empty-state layout when there are none.
 * onCreate builds and themes the views, then init opens a cancellable progress dialog, attaches
 * the adapter and schedules loadNotesTask 800 ms later. That task starts a cloud request whose
 * callback passes the notebooks to showNoteBooks and then closes the dialog. Tapping a notebook
 * saves the scroll position and opens a detail page. When that page returns a notebook,
 * onActivityResult updates the adapter and restores the position.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cloud3.vo.CloudNoteBookCallback;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

import app.cloud.CloudSync;
import app.cloud.CloudTask;

import java.util.ArrayList;

/**
 * 
 * 我的笔记主题列表
 *
 */
public class ActivityMyCloudNoteList extends ActivityBase {
	private View rootView;
	private ListView noteListView;
	private LinearLayout emptyLayout;
	private NoteBookAdapter noteAdapter;
	/**
	 * Holds the running cloud request so the progress dialog's cancel listener can stop it; it
	 * stays null until loadNotesTask has run.
	 */
	private CloudTask pendingRequest;
	private View topShadowView;
	/**
	 * First visible row, saved in openNoteBook before leaving and passed to setSelection in
	 * onActivityResult so the list reopens where the user was.
	 */
	private int scrollPosition;
	private Runnable loadNotesTask = new Runnable() {

		@Override
		public void run() {
			// No views are touched here; showNoteBooks posts its view changes through the handler.
			pendingRequest = CloudSync.getInstance().createNoteBookSync(new CloudNoteBookCallback() {

				@Override
				public void onFinish(ArrayList notebooks) {
					showNoteBooks(notebooks);
					// 取消loading动画
					getHandler().sendEmptyMessage(4);
				}

				@Override
				public void onError(int errorMessage) {
					// The toast and the message 4 both run on error, so the dialog closes either
					// way and no list or empty layout change is made.
					APP.showToast(R.string.tip_net_error);
					getHandler().sendEmptyMessage(4);
				}
			});
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.onTrace("com.torbedor.iReader.cloud3.ui.ActivityMyCloudNoteList", "onCreate", true);
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.cloud_my_note_book, null);
		setContentView(rootView);
		noteListView = (ListView) rootView.findViewById(R.id.cloudNoteBookList);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.mynoteNull);
		topShadowView = rootView.findViewById(R.id.top_shadow_view);
		topShadowView.setBackgroundDrawable(ThemeManager.getInstance()
				.getDrawable(R.drawable.cloud_slid_bar_layer));
		topShadowView.getLayoutParams().height = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shadow_up_height);
		APP.setPauseOnScrollListener(noteListView);
		init();
		// 进入我的笔记列表的埋点
		BEvent.event("uc01");
		ActivityAgent.onTrace("com.torbedor.iReader.cloud3.ui.ActivityMyCloudNoteList", "onCreate", false);
	};

	/**
	 * A null list and an empty list both count as zero, so showNoteBooks(null) from
	 * onActivityResult shows the empty layout.
	 */
	private void showNoteBooks(final ArrayList<NoteBook> notes) {
		getHandler().post(new Runnable() {
			public void run() {
				if (((notes == null) ? 0 : notes.size()) == 0) {
					noteListView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.GONE);
					noteListView.setVisibility(View.VISIBLE);
					noteAdapter.appendBooks(notes);
					noteAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	private void init() {
		APP.showProgressDialog(getString(R.string.cloud_load_my_notebook), new APP.ProgressCancelListener() {

			@Override
			public void onCancel(Object tag) {
				// If the dialog is cancelled before the 800 ms delay ends, pendingRequest is still
				// null and nothing is cancelled here.
				if (pendingRequest != null) {
					pendingRequest.cancelChannel();
					pendingRequest = null;
				}
			}
		}, null);
		// The adapter must exist before loadNotesTask fires, because showNoteBooks calls
		// appendBooks on it.
		noteAdapter = new NoteBookAdapter(this.getApplicationContext());
		noteListView.setAdapter(noteAdapter);
		noteAdapter.setOnNoteBookClickListener(new NoteBookAdapter.OnNoteBookClickListener() {

			@Override
			public void onNoteBookClick(NoteBook note) {
				openNoteBook(note);
			}
		});

		getHandler().postDelayed(loadNotesTask, 800);
		onThemeChanged(true);
	}

	private void openNoteBook(NoteBook note) {
		scrollPosition = noteListView.getFirstVisiblePosition();
		Bundle bundle = new Bundle();
		bundle.putSerializable("NoteBook", note);
		// Request code 5 is passed here, but onActivityResult checks resultCode 5, so the detail
		// page has to return that code.
		PageRouter.startPageForResultWithNew(this, PageRouter.buildPageUrl("BookNoteListFragment"), bundle, 5, false);
		Util.overridePendingTransition(this, R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void assembleToolbar() {
		mToolbar.setTitle(R.string.high_line_note);
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the right-slide animation, the reverse of the left-slide used when a notebook is
		// opened.
		Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked; a result without an Intent is ignored.
		if (resultCode == 5 && data != null) {
			NoteBook target = (NoteBook) data.getSerializableExtra("NoteBook");
			noteAdapter.update(target);
			noteAdapter.notifyDataSetChanged();
			noteListView.setSelection(scrollPosition);
			int total = noteAdapter.getCount();
			// If the update leaves the adapter with 0 items, the list is hidden and the empty
			// layout is shown.
			if (total == 0) {
				showNoteBooks(null);
			}
		}
	}

	@Override
	protected void onResume() {
		ActivityAgent.onTrace("com.torbedor.iReader.cloud3.ui.ActivityMyCloudNoteList", "onResume", true);
		super.onResume();
		ActivityAgent.onTrace("com.torbedor.iReader.cloud3.ui.ActivityMyCloudNoteList", "onResume", false);
	}

	@Override
	public void onRestart() {
		ActivityAgent.onTrace("com.torbedor.iReader.cloud3.ui.ActivityMyCloudNoteList", "onRestart", true);
		super.onRestart();
		ActivityAgent.onTrace("com.torbedor.iReader.cloud3.ui.ActivityMyCloudNoteList", "onRestart", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.onTrace("com.torbedor.iReader.cloud3.ui.ActivityMyCloudNoteList", "onStart", true);
		super.onStart();
		ActivityAgent.onTrace("com.torbedor.iReader.cloud3.ui.ActivityMyCloudNoteList", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.onTrace("com.torbedor.iReader.cloud3.ui.ActivityMyCloudNoteList", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}

}
