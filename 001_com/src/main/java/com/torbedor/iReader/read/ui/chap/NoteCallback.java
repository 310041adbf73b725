/*
 * Builds and drives the notes panel of a chapter list window. The panel is a recycler list that
 * shows the book's own notes first and can show a badge row and pages of shared notes after them.
 * The constructor reads theme colours for the launcher's theme key, inflates the layout with a
 * header and a footer, and fills the list from the book's ideas. The load-more callbacks switch
 * the footer between spinner, retry text and no-more states. Row clicks are routed by UI type, and
 * result handlers post their view work to a main-thread handler and stop once saveSwitchState
 * marks the object released.
 */
package com.torbedor.iReader.read.ui.chap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.bean.ExtendInfo;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.idea.bean.Note;
import com.torbedor.iReader.idea.bean.NoteCircle;
import com.torbedor.iReader.idea.bean.NotePageInfo;
import com.torbedor.iReader.idea.bean.Quotation;
import com.torbedor.iReader.idea.bean.User;
import listener.HolderListener;
import com.torbedor.iReader.idea.bean.WonderfulNoteInfo;
import com.torbedor.iReader.idea.bean.BadgeDrawable;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.BallProgressBar;
import com.torbedor.iReader.ui.view.EmptyViewGroup;
import com.torbedor.iReader.ui.view.widget.SuperRecyclerView;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;


public class NoteCallback
		implements SuperRecyclerView.OnLoadMoreListener2
{
	/**
	 * SharedPreferences file where saveSwitchState stores the notes-only flag for each book, under
	 * the key "Book_" plus the book id.
	 */
	private static final String PREF_NAME_NOTES_SWITCH = "wonderful_notes_switch";

	/**
	 * Text size in sp of the header that appears when the book has no local notes.
	 */
	private static final int TEXT_SIZE_SP = 12;
	private static final int ITEM_SPACING_DP = 10;
	/**
	 * Top and bottom padding in dp of that same header.
	 */
	private static final int PADDING_DP = 40;

	private Activity activity;
	private BaseBook book;
	private ViewGroup rootView;
	private EmptyViewGroup emptyLoadingView;
	private SuperRecyclerView recyclerView;
	private NotesAdapter adapter;
	private View footerView;
	private TextView loadingErrorText;
	private BallProgressBar loadingProgressBar;
	private View noMoreView;
	private TextView noLocalNoteText;

	/**
	 * Page counter for shared notes; reloadNotes and each full refresh in showWonderfulNotes set
	 * it back to 1.
	 */
	private int pageIndex;
	/**
	 * Shared notes added after the badge row by the last full refresh and by appended pages, so
	 * showNotesOnlyMode can remove exactly these rows from the adapter.
	 */
	private List<IdeaItem> cachedNotes;
	private WindowUIChapList chapListWindow;
	private ChapterNotesListener notesListener;
	/**
	 * True while only local notes are listed; a type-6 row click toggles it and saveSwitchState
	 * writes it to preferences.
	 */
	private boolean notesOnlyMode;
	/**
	 * Bound to the main looper, so refreshLocalNotes and showWonderfulNotes can be called from any
	 * thread and still touch views on the UI thread.
	 */
	private Handler mainHandler;
	private SharedPreferences prefs;
	/**
	 * The book's own notes, copied once from the book and shrunk by removeNote and clearNotes.
	 */
	private List<IdeaItem> notesData;
	private boolean pendingLoad;
	/**
	 * Set by saveSwitchState; once true, refreshLocalNotes and showWonderfulNotes return before
	 * posting any view work.
	 */
	private boolean released;

	/**
	 * ARGB theme colour; it stays 0 without a launcher, and then applyThemeColor and
	 * createEmptyView keep the layout's default colours.
	 */
	public int themeColor;
	public int noteStyleA;
	public int noteStyleB;
	private int chapterStyle;
	/** Background colour of the chapter window's theme; the note avatars are masked with it. */
	private int maskColor;

	/**
	 * Set when the first page of shared notes is shown; after that refreshLocalNotes no longer
	 * rewrites the list from local notes.
	 */
	private boolean localLoaded;

	private View.OnClickListener loadMoreClickListener = new View.OnClickListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onClick(View view)
		{
			// Only the footer's error text uses this listener, so a tap on it retries the load;
			// the tracking call runs for every click.
			if (view == loadingErrorText)
			{
				onLoadMore();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}
	};

	private HolderListener itemClickListener = new HolderListener()
	{
		@Override
		public void onLongClick(int position)
		{
			if (notesListener != null && adapter != null)
			{
				IdeaItem item = adapter.getNote(position);
				// Only rows of UI type 2 or 3 get a long-press action; the badge and other rows
				// are ignored.
				if (item != null
						&& (2 == item.getUIType() || 3 == item.getUIType()))
				{
					notesListener.onItemLongClick(adapter.getNote(position),
							adapter, position);
				}
			}
		}

		@Override
		public void onClick(int position)
		{
			IdeaItem item = adapter.getNote(position);
			if (item != null)
			{
				int uiType = item.getUIType();
				// Types 2 and 3 open the note, type 6 toggles notes-only mode, and any other type
				// does nothing.
				if (uiType != 2 && uiType != 3)
				{
					if (uiType == 6)
					{
						onNotesToggle();
					}
				}
				else
				{
					onNoteSelected(position);
				}
			}
		}
	};

	public NoteCallback(Activity activity, BaseBook book,
			ChapterListController launcher, String themeKey)
	{
		this.cachedNotes = new LinkedList<>();
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.pendingLoad = false;
		this.released = false;
		this.localLoaded = false;
		this.pageIndex = 1;
		this.activity = activity;
		this.book = book;

		// With no launcher, the window, the listener and every theme value keep their defaults of
		// null or 0.
		if (launcher != null)
		{
			this.chapListWindow = launcher.getChapWindow();
			this.notesListener = launcher.getItemListener();

			this.themeColor = ChapterUiUtil.getThemeColor(themeKey);
			this.noteStyleA = ChapterUiUtil.getNoteStyle(themeKey);
			this.noteStyleB = ChapterUiUtil.getNoteSubStyle(themeKey);
			this.chapterStyle = ChapterUiUtil.getChapterStyle(themeKey);
			this.maskColor = ChapterUiUtil.getBackgroundColor(themeKey);
		}

		this.notesData = new LinkedList<>();
		// Opened from the application context, so the stored flag does not depend on this
		// activity.
		this.prefs = APP.getAppContext()
				.getSharedPreferences(PREF_NAME_NOTES_SWITCH,
						APP.getPreferenceMode());

		// Views are built only when both activity and book exist; otherwise rootView stays null
		// and the view methods cannot be used.
		if (this.activity != null && this.book != null)
		{
			initViews();
			loadLocalNotes();
		}
	}

	private void loadLocalNotes()
	{
		// The ideas are added to this object's own list, so later removals change notesData and
		// not the list the book returned.
		this.notesData.addAll(this.book.getIdeas());
		BookItem bookItem = this.book.getBookItem();

		// A book with a positive id and a type other than 3, 4, 12 or 1 also gets load-more
		// enabled after its notes are shown. Example: id 42, type 2, three notes shows them and
		// enables load-more; the same book with type 1 shows them and leaves load-more as it was.
		if (bookItem.mBookID > 0)
		{
			int bookType = bookItem.mType;
			if (bookType != 3 && bookType != 4 && bookType != 12
					&& bookType != 1)
			{
				if (this.notesData.isEmpty())
				{
					showNoNotes();
					return;
				}

				// showState(0, "") is used wherever the list has rows to show; showNoNotes uses
				// state 2 with the empty message.
				this.emptyLoadingView.showState(0, "");
				this.adapter.setData(this.notesData);
				this.recyclerView.getAdapter().notifyDataSetChanged();
				this.recyclerView.setLoadingMore(false);
				setLoadMoreEnabled(true);
				return;
			}
		}

		if (this.notesData.isEmpty())
		{
			showNoNotes();
		}
		else
		{
			this.emptyLoadingView.showState(0, "");
			this.adapter.setData(this.notesData);
			this.recyclerView.getAdapter().notifyDataSetChanged();
		}
	}

	private void onNoteSelected(int position)
	{
		// The window is closed before the click is forwarded, so the listener acts after the panel
		// is gone.
		if (this.chapListWindow != null)
		{
			this.chapListWindow.close();
		}

		if (this.notesListener != null && this.adapter != null)
		{
			IdeaItem note = this.adapter.getNote(position);
			this.notesListener.onItemClick(note, this.adapter, position);
		}
	}

	private void onNotesToggle()
	{
		// A second type-6 click leaves notes-only mode by reloading from page 1 instead of
		// restoring the removed rows.
		if (isNotesOnlyMode())
		{
			reloadNotes();
			return;
		}
		showNotesOnlyMode();
	}

	/**
	 * With keepLoadingState true the footer shows the retry text. Otherwise the local notes are
	 * shown again, but only if no page of shared notes has arrived yet.
	 */
	private void refreshLocalNotes(final boolean keepLoadingState)
	{
		if (this.released)
		{
			return;
		}

		this.pendingLoad = false;
		this.mainHandler.post(new Runnable()
		{
			public void run()
			{
				emptyLoadingView.showState(0, "");
				if (keepLoadingState)
				{
					showLoadError();
				}
				else if (!localLoaded)
				{
					if (notesData.isEmpty())
					{
						showNoNotes();
					}
					else
					{
						adapter.setData(notesData);
						recyclerView.getAdapter().notifyDataSetChanged();
						recyclerView.setLoadingMore(false);
						setLoadMoreEnabled(true);
					}
				}
			}
		});
	}

	/**
	 * With keepLoadingState false the whole list is rebuilt as local notes, a badge row and the
	 * page's shared notes. With it true the page's notes are appended to what the adapter already
	 * holds.
	 */
	private void showWonderfulNotes(final WonderfulNoteInfo notesInfo, final boolean keepLoadingState,
			final boolean isInitialLoad)
	{
		if (this.released)
		{
			return;
		}

		this.pendingLoad = false;
		this.mainHandler.post(new Runnable()
		{
			public void run()
			{
				if (isInitialLoad)
				{
					localLoaded = true;
				}

				emptyLoadingView.showState(0, "");
				NotePageInfo pageInfo = notesInfo.getPageInfo();

				// hasMore needs page info and a current page below the total; for example, current
				// 1 of total 3 gives true, and 3 of 3 gives false.
				boolean hasMore = pageInfo != null
						&& pageInfo.getCurrentPage() < pageInfo.getTotalPage();
				if (hasMore)
				{
					setLoadMoreEnabled(false);
				}
				else
				{
					setLoadMoreEnabled(true);
					showNoMoreData();
				}

				if (!keepLoadingState)
				{
					List<IdeaItem> items = new LinkedList<>();
					items.addAll(notesData);

					// When the book has no local notes, the header text is shown so the list does
					// not start with the badge.
					if (items.isEmpty())
					{
						noLocalNoteText.setVisibility(View.VISIBLE);
					}

					BadgeDrawable drawable = new BadgeDrawable();
					String reLocal = "";
					// The badge title is the first note's circle name, or empty when the page has
					// no notes or that note has no circle.
					if (notesInfo.getNotes() != null && !notesInfo.getNotes().isEmpty())
					{
						Note firstNote = notesInfo.getNotes().get(0);
						if (firstNote.getCircle() != null)
						{
							reLocal = firstNote.getCircle().getName();
						}
					}
					drawable.setTitle(reLocal);
					items.add(drawable);

					// In notes-only mode only the local notes and the badge are set and the footer
					// is hidden; cachedNotes keeps the rows from the previous page.
					if (!isNotesOnlyMode())
					{
						cachedNotes.clear();
						if (notesInfo.getNotes() != null)
						{
							items.addAll(notesInfo.getNotes());
							cachedNotes.addAll(notesInfo.getNotes());
						}
					}
					else
					{
						recyclerView.setLoadingMore(false);
						setLoadMoreEnabled(true);
						footerView.setVisibility(View.INVISIBLE);
					}

					adapter.setData(items);
					recyclerView.getAdapter().notifyDataSetChanged();
					pageIndex = 1;
				}
				else
				{
					// Appended notes also go into cachedNotes, so a later switch to notes-only
					// mode removes them as well.
					adapter.addNotes(notesInfo.getNotes());
					recyclerView.finishLoadMore(true);
					cachedNotes.addAll(notesInfo.getNotes());
				}

				if (!canLoadMore())
				{
					pageIndex++;
				}
			}
		});
	}

	/**
	 * Returns null for null json. It returns an empty WonderfulNoteInfo, with no notes and no page
	 * info, when "list" is missing or empty.
	 */
	private WonderfulNoteInfo parseWonderfulNotes(JSONObject json)
	{
		WonderfulNoteInfo notesInfo = null;
		if (json != null)
		{
			notesInfo = new WonderfulNoteInfo();

			JSONArray listArray = json.optJSONArray("list");

			if (listArray != null && listArray.length() > 0)
			{
				List<Note> notes = new LinkedList<Note>();
				for (int i = 0; i < listArray.length(); i++)
				{
					JSONObject item = listArray.optJSONObject(i);
					// Missing keys read through optString, optInt and optBoolean come back as "",
					// 0 and false, so a sparse item still yields a Note.
					String status = item.optString("status");
					//只显示正常状态的笔记
					if (!TextUtils.equals(status, "normal"))
					{
						continue;
					}

					Note note = new Note();
					note.setId(item.optInt("id"));
					note.setLiked(item.optBoolean("liked"));
					note.setReplyNum(item.optInt("reply_num"));
					note.setLikeNum(item.optInt("like_num"));
					note.setAuthorFlag(item.optInt("is_author"));
					note.setName(item.optString("name"));
					note.setTs(item.optString("ts"));
					note.setContent(item.optString("content"));
					note.setRel(item.optString("rel"));

					// Circle, user and quotation objects are optional; when absent, the Note keeps
					// its default for that part.
					JSONObject circle = item.optJSONObject("circle");
					if (circle != null)
					{
						NoteCircle noteCircle = new NoteCircle();
						noteCircle.setImage(circle.optString("image"));
						noteCircle.setType(circle.optString("circle_type"));
						noteCircle.setDesc(circle.optString("circle_desc"));
						noteCircle.setName(circle.optString("circle_name"));
						noteCircle.setCode(circle.optString("circle_code"));
						note.setCircle(noteCircle);
					}

					JSONObject user = item.optJSONObject("user");
					if (user != null)
					{
						User userInfo = new User();
						userInfo.setName(user.optString("name"));
						userInfo.setNick(user.optString("nick"));
						userInfo.setLevel(user.optInt("level"));
						userInfo.setVip(user.optBoolean("is_vip"));
						userInfo.setAvatar(user.optString("avatar"));
						userInfo.setAvatarFrame(user.optString("avatarFrame"));
						note.setUser(userInfo);
					}

					JSONObject ext = item.optJSONObject("ext");
					if (ext != null)
					{
						ExtendInfo extendInfo = new ExtendInfo();
						JSONObject quote = ext.optJSONObject("note");
						if (quote != null)
						{
							Quotation quotation = new Quotation();
							quotation.setChapter(quote.optInt("chapter"));
							quotation.setBook(quote.optInt("book"));
							quotation.setChapterName(quote.optString("chapter_name"));
							quotation.setSummary((quote.optString("summary")));
							quotation.setMakeTime(quote.optString("makeTime"));
							extendInfo.setQuotation(quotation);
						}
						note.setExt(extendInfo);
					}

					notes.add(note);
				}

				notesInfo.setNotes(notes);
				// noteCount, rel and pageInfo are read only inside the non-empty-list branch, so
				// an empty list leaves them unset.
				notesInfo.setNoteCount(json.optInt("noteCount"));
				notesInfo.setRel(json.optString("rel"));

				JSONObject pageInfo = json.optJSONObject("pageInfo");
				if (pageInfo != null)
				{
					NotePageInfo notePageInfo = new NotePageInfo();
					notePageInfo.setCurrentPage(
							pageInfo.optInt("current_page"));
					notePageInfo.setPageSize(pageInfo.optInt("page_size"));
					notePageInfo.setTotalPage(pageInfo.optInt("total_page"));
					notePageInfo.setTotalRecord(pageInfo.optInt("total_record"));
					notesInfo.setPageInfo(notePageInfo);
				}
			}
		}

		return notesInfo;
	}

	private void initViews()
	{
		LayoutInflater inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the caller gets it through getRootView and attaches it itself.
		this.rootView = (ViewGroup) inflater
				.inflate(R.layout.pop_read_chap_notes_layout, null);

		this.emptyLoadingView = (EmptyViewGroup) this.rootView
				.findViewById(R.id.empty_and_loading_view);

		this.recyclerView = (SuperRecyclerView) this.rootView
				.findViewById(R.id.content_recycler_view);

		this.recyclerView.setHasFixedSize(false);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
		this.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.recyclerView.setOnLoadMoreListener(this);
		// Header and footer are added before the adapter is set; each is created once and reused
		// by later calls.
		this.recyclerView.addHeaderView(createEmptyView());
		this.recyclerView.addFooterView(createFooterView());

		this.adapter = new NotesAdapter(this.activity, this);
		this.adapter.setListener(this.itemClickListener);

		this.recyclerView.setAdapter(this.adapter);
	}

	private void showNoNotes()
	{
		String text = this.activity.getResources()
				.getString(R.string.pop_chap_list_no_notes);
		this.emptyLoadingView.showState(2, text);
	}

	private void showNotesOnlyMode()
	{
		// Hides the whole footer and stops the spinner so no load state stays visible, then
		// removes the cached shared rows by value from the adapter.
		this.recyclerView.setLoadingMore(false);
		setLoadMoreEnabled(true);
		this.footerView.setVisibility(View.INVISIBLE);
		this.loadingErrorText.setVisibility(View.INVISIBLE);
		this.noMoreView.setVisibility(View.INVISIBLE);
		this.loadingProgressBar.setVisibility(View.INVISIBLE);
		this.loadingProgressBar.stopBallAnimation();
		this.adapter.removeNotes(this.cachedNotes);
		this.recyclerView.getAdapter().notifyDataSetChanged();
		this.notesOnlyMode = true;
	}

	private void reloadNotes()
	{
		this.notesOnlyMode = false;
		// Leaving notes-only mode starts again from the first page.
		this.pageIndex = 1;
		loadNotesPage(false);
	}

	private void applyThemeColor()
	{
		if (this.themeColor == 0 || this.footerView == null)
		{
			return;
		}

		// footer colours reuse the theme colour's RGB with a scaled alpha
		int alpha = this.themeColor >>> 24;
		// Example: themeColor 0xFF3366CC has alpha 255. Scaling gives 76, 178 and 25, so the
		// values are 0x4C000000, 0xB2000000 and 0x19000000, and the dividers get 0x4C3366CC. The
		// unsigned shift keeps alpha in 0 to 255, and since the alpha and RGB bits never overlap,
		// adding them works like OR.
		int halfAlpha = (int) (alpha * 0.3F) << 24;
		int darkAlpha = (int) (alpha * 0.7F) << 24;
		int softAlpha = (int) (alpha * 0.1F) << 24;
		int rgb = this.themeColor & 16777215;

		TextView noMoreText = (TextView) this.footerView
				.findViewById(R.id.no_more_data_txt);
		View leftDivider = this.footerView.findViewById(R.id.left_divider);
		View rightDivider = this.footerView
				.findViewById(R.id.right_divider);

		leftDivider.setBackgroundColor(halfAlpha + rgb);
		rightDivider.setBackgroundColor(halfAlpha + rgb);
		noMoreText.setTextColor(darkAlpha + rgb);
		this.noMoreView.setBackgroundColor(softAlpha + rgb);
		this.loadingErrorText.setTextColor(this.themeColor);
	}

	private View createFooterView()
	{
		if (this.footerView == null)
		{
			// applyThemeColor runs after loadingErrorText and noMoreView are found, because it
			// colours both of them.
			this.footerView = View.inflate(this.activity,
					R.layout.pop_read_chap_notes_footer_layout, null);
			this.loadingErrorText = (TextView) this.footerView
					.findViewById(R.id.loading_error);
			this.loadingErrorText.setOnClickListener(this.loadMoreClickListener);

			this.loadingProgressBar = (BallProgressBar) this.footerView
					.findViewById(R.id.loading_progress_bar);
			this.loadingProgressBar.setMaxRadius(5.0F);
			this.loadingProgressBar.setMinRadius(2.0F);
			this.loadingProgressBar.setmDistance(6);

			this.noMoreView = this.footerView
					.findViewById(R.id.no_more_view);
			applyThemeColor();

			// The footer stays invisible until a load, an error or the end of the data makes it
			// visible.
			this.footerView.setVisibility(View.INVISIBLE);
		}

		return this.footerView;
	}

	private View createEmptyView()
	{
		if (this.noLocalNoteText == null)
		{
			this.noLocalNoteText = new TextView(this.activity);
			this.noLocalNoteText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			this.noLocalNoteText.setPadding(0,
					Util.dipToPixel(this.activity, PADDING_DP), 0,
					Util.dipToPixel(this.activity, PADDING_DP));
			this.noLocalNoteText.setGravity(Gravity.CENTER_HORIZONTAL);
			// The text size is given in sp through TypedValue, so it follows the user's font
			// scale.
			this.noLocalNoteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);

			String emptyText = this.activity.getResources()
					.getString(R.string.pop_chap_list_no_local_note_txt);
			this.noLocalNoteText.setText(emptyText);

			if (this.themeColor != 0)
			{
				int alpha = this.themeColor >>> 24;
				// Uses the same 0.7 alpha as the footer's no-more text, so both texts have the
				// same tint.
				int darkAlpha = (int) (alpha * 0.7F) << 24;
				this.noLocalNoteText
						.setTextColor(darkAlpha + (this.themeColor & 16777215));
			}
			else
			{
				this.noLocalNoteText
						.setTextColor(this.activity.getResources()
								.getColor(R.color.color_59222222));
			}

			this.noLocalNoteText.setVisibility(View.GONE);
		}

		return this.noLocalNoteText;
	}

	public ViewGroup getRootView()
	{
		return this.rootView;
	}

	public boolean canLoadMore()
	{
		// Reads the recycler's own flag; setLoadMoreEnabled is the only writer in this class.
		return this.recyclerView.isLoadMoreEnabled();
	}

	public boolean isNotesOnlyMode()
	{
		return this.notesOnlyMode;
	}

	public void setLoadMoreEnabled(boolean enabled)
	{
		this.recyclerView.setLoadMoreEnabled(enabled);
	}

	public void showLoadError()
	{
		// Shows the retry text, stops the spinner and ends the recycler's loading state, so a tap
		// on the text can start a new load.
		this.loadingErrorText.setVisibility(View.VISIBLE);
		this.loadingProgressBar.setVisibility(View.INVISIBLE);
		this.loadingProgressBar.stopBallAnimation();
		this.noMoreView.setVisibility(View.INVISIBLE);
		this.footerView.setVisibility(View.VISIBLE);
		this.recyclerView.setLoadingMore(false);
	}

	public void showNoMoreData()
	{
		if (this.loadingErrorText != null)
		{
			this.loadingErrorText.setVisibility(View.INVISIBLE);
		}
		if (this.loadingProgressBar != null)
		{
			this.loadingProgressBar.setVisibility(View.INVISIBLE);
			this.loadingProgressBar.stopBallAnimation();
		}
		if (this.noMoreView != null)
		{
			this.noMoreView.setVisibility(View.VISIBLE);
		}
		// The footer itself is not null-checked here, so this must run after initViews.
		this.footerView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadMore()
	{
		// Shared notes exist only for books with a positive id; other books ignore load-more.
		if (this.book == null || this.book.getBookItem() == null
				|| this.book.getBookItem().mBookID <= 0)
		{
			return;
		}

		this.footerView.setVisibility(View.VISIBLE);
		this.loadingErrorText.setVisibility(View.INVISIBLE);
		this.noMoreView.setVisibility(View.INVISIBLE);
		this.loadingProgressBar.setVisibility(View.VISIBLE);
		// The spinner starts before loadNotesPage is called, so it is already turning while the
		// page is requested.
		this.loadingProgressBar.startBallAnimation();
		loadNotesPage(true);
	}

	public void clearNotes()
	{
		// Removes only the local notes; shared rows stay, and then the header says there are no
		// local notes.
		this.adapter.removeNotes(this.notesData);
		this.notesData.clear();

		if (this.adapter.getItemCount() <= 0)
		{
			showNoNotes();
		}
		else
		{
			this.noLocalNoteText.setVisibility(View.VISIBLE);
		}

		this.recyclerView.getAdapter().notifyDataSetChanged();
	}

	public void saveSwitchState()
	{
		// released is set first, so later calls to the refresh methods return early. commit writes
		// to disk synchronously.
		this.released = true;
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putBoolean("Book_" + this.book.getBookItem().mBookID,
				this.notesOnlyMode);
		editor.commit();
	}

	public void removeNote(Object note, int position)
	{
		if (note instanceof IdeaItem)
		{
			// Removes the note from both the adapter and notesData. Example: when the last local
			// note goes but shared rows remain, the header text appears; when nothing remains, the
			// empty state is shown.
			this.recyclerView.getAdapter().notifyItemRemoved(position);
			this.adapter.removeNote((IdeaItem) note);
			this.notesData.remove(note);

			if (this.adapter.getItemCount() <= 0)
			{
				showNoNotes();
				this.recyclerView.getAdapter().notifyDataSetChanged();
			}
			else
			{
				if (this.notesData.isEmpty())
				{
					this.noLocalNoteText.setVisibility(View.VISIBLE);
				}
				this.recyclerView.getAdapter().notifyDataSetChanged();
			}
		}
	}

	public BaseBook getBook()
	{
		return this.book;
	}

	public void update()
	{
		this.recyclerView.getAdapter().notifyDataSetChanged();
	}

	public List<IdeaItem> getNotesData()
	{
		return this.notesData;
	}

	public int getChapterStyle()
	{
		return this.chapterStyle;
	}

	public int getThemeColor()
	{
		return this.themeColor;
	}

	/** Text colour of the notes (the theme colour). */
	public int getTextColor()
	{
		return this.themeColor;
	}

	public int getMaskColor()
	{
		return this.maskColor;
	}

	private void loadNotesPage(boolean loadMore)
	{
	}
}
