/*
 * Shows one book's highlights and ideas in a list, with NoteBookListPresenter supplying the data
 * and owning the book record. setNoteList hands the loaded BookNoteData to CloudNoteAdapter. Row
 * actions come back through a NoteActionListener: share goes to the Share service, edit opens a
 * comment page for a result, and delete goes to the presenter. An edit result updates the bean in
 * place, saves it locally and starts a cloud backup. The toolbar menu offers export of all notes
 * as a UTF-8 text file or as plain text through the system share chooser.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.vo.BookNoteData;
import com.torbedor.iReader.cloud3.vo.NoteActionListener;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import app.cloud.CloudSync;
import app.idea.PercentIdeaDao;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The presenter is created in the constructor, so mPresenter is set before any lifecycle callback
 * runs; much of the code reads mPresenter.noteBook without a null check.
 */
public class BookNoteListFragment extends BaseFragment<NoteBookListPresenter> {
    /**
     * These action names are sent as the cli_res_type value by logClickEvent when a row is shared,
     * edited or deleted.
     */
    public static final String ACTION_EDIT  = "edit";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_OPEN  = "open";
    public static final String ACTION_DELETE = "delete";

    public static final String BK_ACTION = "bk";
    /**
     * Length in milliseconds of both the slide-out and the slide-up animations, so that the
     * removed row and the rows below it finish together.
     */
    private static final int             ANIMATION_DURATION = 300;

    private             ListView         mListView;
    private             CloudNoteAdapter mAdapter;
    private             View             mNetErrorLayout;
    protected           View             mRootView;
    /**
     * Adapter position of the row whose edit page is open; handleEditResult reads it later to find
     * the bean to update, so it must still point to that row when the result arrives.
     */
    private int									mSelectedPosition;

    /**
     * Parameter keys for logClickEvent; NOTE_LIST_PAGE is the page_type value this screen reports.
     */
    public static final String PAGE_TYPE_KEY = "page_type";
    public static final String PAGE_NAME_KEY = "page_name";
    public static final String PAGE_KEY_KEY = "page_key";
    public static final String NOTE_LIST_PAGE = "note_list";
    public static final String CLI_RES_TYPE_KEY = "cli_res_type";
    public static final String CLI_RES_ID_KEY = "cli_res_id";
    
    /**
     * Builds the click-event map. page_type is always put, even when null, while the other four
     * keys are added only when their value is non-null, so absent values are left out of the event
     * instead of being sent as null.
     */
    public static void logClickEvent(String page_type, String page_name, String page_key, String cli_res_type, String cli_res_id){
    	ArrayMap<String, String> params = new ArrayMap<String, String>();
    	params.put(PAGE_TYPE_KEY, page_type);
    	if(page_name != null){
    		params.put(PAGE_NAME_KEY, page_name);
    	}
    	if(page_key != null){
			params.put(PAGE_KEY_KEY, page_key);
		}
    	if(cli_res_type != null){
    		params.put(CLI_RES_TYPE_KEY, cli_res_type);
    	}
    	if(cli_res_id != null){
    		params.put(CLI_RES_ID_KEY, cli_res_id);
    	}
    	PluginRely.clickEvent(params, true, null);
    }
    
    /**
     * Receives row actions from the adapter; action codes 3, 2 and 1 mean share, edit and delete,
     * and any other code is ignored.
     */
    private NoteActionListener mItemActionListener = new NoteActionListener()
    {

        @Override
        public void onAction( LocalIdeaBean bean, int action )
        {
            SimpleArrayMap<String, String> m = new ArrayMap<>();
            m.put( "bid", mPresenter.noteBook.mUnique );
            m.put( "name", mPresenter.noteBook.mBookName );
            
            // Unique id of the note, sent as cli_res_id in each click log below.
            String unique = bean.getUnique();
            switch ( action )
            {
                case 3: // share
                {
                    // A network type of -1 is taken as offline; the toast is shown and the method
                    // returns before any share event is logged.
                    if ( DeviceInfor.getNetTypeImmediately( APP.getAppContext() ) == -1 )
                    {
                        APP.showToast( R.string.share_note_network_disconnect_tips );
                        return;
                    }

                    // The cover image is expected under the cover directory, named after the book
                    // with a .jpg suffix; the path is only passed on and is not checked here.
                    String coverPath = PATH.getCoverDir() + mPresenter.noteBook.mBookName + ".jpg";
                    // A failure while building or sending the analytics event is swallowed so that
                    // it cannot block the share.
                    try
                    {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put( "pos", ShareUtil.getPosCloudnote() );
                        BEvent.event( "share", jsonObject.toString() );
                    }
                    catch ( Exception e )
                    {
                    }
                    // Share text is the note summary and its remark, with a fixed heading from
                    // resources.
                    MessageReqNote msg = new MessageReqNote( BookNoteListFragment.this.getString( R.string.share_note_remark ), bean.summary,
                                                             bean.remark, ShareUtil.getPosCloudnote(), ShareUtil.getTypeNote(), "" );
                    msg.mIconPath = coverPath;
                    msg.isHideEdit = false;
                    msg.mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
                    msg.mBookName = mPresenter.noteBook.mBookName;
                    msg.mBookId = mPresenter.bookUuid;
                    // Only highlights carry a ParagraphIdeaBean; for other beans mNoteType is not
                    // set here.
                    if ( bean instanceof BookHighLight )
                    {
                        ParagraphIdeaBean ideaBean = ((BookHighLight) bean).mIdea;
                        if ( ideaBean != null )
                        {
                            msg.mNoteType = ideaBean.noteType;
                        }
                    }
                    // mAttract carries the book id and whether the remark has non-blank text, for
                    // example {"id":"abc","remark":true}; a JSON error leaves it unset.
                    try
                    {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put( "id", String.valueOf( mPresenter.noteBook.mUnique ) );
                        jsonObject.put( "remark", !StringUtil.isBlank( bean.remark ) );
                        msg.mAttract = jsonObject.toString();
                    }
                    catch ( Exception e )
                    {
                    }
                    Share.getInstance().onShare( getActivity(), ShareEnum.NOTE, msg, new ShareStatus() );
                    logClickEvent(NOTE_LIST_PAGE, mPresenter.noteBook.mBookName, mPresenter.noteBook.mUnique, ACTION_SHARE, unique);
                    break;
                }
                case 2: // edit
                {
                    // The position is saved now because the edit result comes back asynchronously
                    // and does not name the row.
                    mSelectedPosition = mAdapter.positionOf(bean);
                    Bundle b = new Bundle();
                    b.putInt("supportEntrance", 4);
                    b.putInt("maxCount", 500);
                    b.putCharSequence("remark", bean.remarkFormat);
                    b.putString("unique", bean.unique);
                    // Opens the comment editor with at most 500 characters, the current formatted
                    // remark and the note's unique id; request code 8455 is the value
                    // handleEditResult checks for.
                    PageRouter.startPageForResultWithNew(getActivity(), PageRouter.buildPluginUrl("pluginwebdiff_djbookdetail") + "/BookCommentFragmentNew", b, 8455, false);
                    logClickEvent(NOTE_LIST_PAGE, mPresenter.noteBook.mBookName, mPresenter.noteBook.mUnique, ACTION_EDIT, unique);
                    break;
                }
                case 1: // delete
                {
                    // The row is not removed here; removal from the adapter happens in the
                    // animation callbacks further down.
                    mPresenter.deleteIdea(bean);
                    logClickEvent(NOTE_LIST_PAGE, mPresenter.noteBook.mBookName, mPresenter.noteBook.mUnique, ACTION_DELETE, unique);
                    break;
                }
                default:
                    break;

            }
        }
    };

    public BookNoteListFragment()
    {
        setPresenter( new NoteBookListPresenter( this ) );
    }

    /**
     * Returns an empty string when there is nothing to export or when any step throws, so callers
     * get partial or empty text instead of an exception.
     */
    private String buildNoteText(BookNoteData data) {
        StringBuilder builder = new StringBuilder();
		try {
			if (data == null || ((data.highLights == null || data.highLights.size() == 0) && (data.ideas == null || data.ideas.size() == 0))) {
				return builder.toString();
			}
			
			// Highlights and ideas are merged into one list so that they come out in a single
			// order by time.
			ArrayList<LocalIdeaBean> objects = new ArrayList<LocalIdeaBean>();
			
			if (data.highLights != null) {
				objects.addAll(data.highLights);
			}
			if (data.ideas != null) {
				objects.addAll(data.ideas);
			}
			
			// Sorts by style from newest to oldest. The comparator never returns 0, so equal
			// values keep no fixed order.
			Collections.sort(objects, new Comparator<LocalIdeaBean>() {
				@Override
				public int compare(LocalIdeaBean v1, LocalIdeaBean v2) {
					return v1.style > v2.style ? -1 : 1;
				}
			});
			
			// Walks the descending list from its end, so the text runs oldest first: styles 300,
			// 100 and 200 sort to 300, 200, 100, and the loop emits 100, 200, 300.
			for (int index = objects.size() - 1; index >= 0; index --) {
				LocalIdeaBean bean = objects.get(index);
				String remark = ZyEditorHelper.fromHtmlOnlyHandleEmot(bean.remark);
				
				// Beans with an empty start position are skipped. Each written note is a date line
				// made from style, a summary line, a remark line and a blank line, all
				// CRLF-terminated.
				if (!StringUtil.isEmpty(bean.positionS)) {
					builder.append((String) DateFormat.format("yyyy-MM-dd", bean.style));
					builder.append("\r\n");
					builder.append("原文：").append(bean.summary).append("\r\n");
					builder.append("想法：").append(StringUtil.isEmpty(remark) ? "" : remark).append("\r\n");
					builder.append("\r\n");
				}
			}
		} catch (Exception e) {
		}
		return builder.toString();
	}

    /**
     * Uses the book name as the title when one is present, and otherwise a fixed highlight-note
     * title.
     */
    @Override
    public void assembleToolbar() {
    	if (!TextUtils.isEmpty(mPresenter.bookName)) {
    		mToolbar.setTitle(mPresenter.bookName);
    	} else {
    		mToolbar.setTitle(R.string.high_line_note);
    	}
        mToolbar.inflateMenu(R.menu.menu_booknote);
	}
    
    /**
     * Every toolbar menu item opens the export dialog; the item is not inspected.
     */
    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
    	showExportDialog(mPresenter.bookInfo);
    	return super.onToolMenuItemClick(item);
    }
    
    /**
     * With no highlights and no ideas, a toast is shown and no dialog is built. The map keys 5 and
     * 6 are the ids the click handler switches on, and LinkedHashMap keeps the local-export entry
     * first.
     */
    private void showExportDialog(final BookNoteData data) {
		if (data == null || ((data.highLights == null || data.highLights.size() == 0) && (data.ideas == null || data.ideas.size() == 0))) {
			APP.showToast(R.string.cloud_tip_note_none);
			return;
		}
		
		// 列表弹窗内容
		Map<Integer, String> itemMap = new LinkedHashMap<>();
		itemMap.put(5, APP.getResources().getString(R.string.cloud_my_notebook_daochu_local));
		itemMap.put(6, APP.getResources().getString(R.string.cloud_my_notebook_daochu_other));
		
		mListDialogHelper = new ListDialogHelper(getActivity(), itemMap);

		// 列表弹窗点击事件处理
		OnZYItemClickListener clickListener = new OnZYItemClickListener() {

			@Override
			public void onItemClick(ZYDialog zyDialog, AdapterView<?> parent, final View view, final int position, final long id) {
				mListDialogHelper.updateView(position);

				// The branch is chosen from the id argument, not from the position, so the entries
				// map to actions through the keys put above.
				switch ((int)id) {
					case 5:
						exportNoteToFile(data);
						break;
					case 6:
						shareNotes(data);
						break;
				}
			}
		};
		
		android.app.Dialog dialog = mListDialogHelper.buildDialogSys(getActivity(), clickListener);
		dialog.show();
	}
    
    /**
     * Repeats the emptiness check so that an empty file is never written.
     */
    private void exportNoteToFile(BookNoteData data) {
    	if (data == null || ((data.highLights == null || data.highLights.size() == 0) && (data.ideas == null || data.ideas.size() == 0))) {
			return;
		}

		FileOutputStream output = null;
		try {
			// The notebook directory is created on first use.
			String filePath = PATH.getNoteBook();
			if (!FILE.isDirExist(filePath)) {
				FILE.createDir(filePath);
			}
			
			// The file is named after the book plus a fixed suffix, so exporting the same book
			// again overwrites the earlier file.
			String fileName = data.name + "-" + APP.getString(R.string.read_bz);
			String fullPath = filePath + fileName + ".txt";
			File writeFile = new File(fullPath);
			writeFile.createNewFile();
			output = new FileOutputStream(writeFile);
			
			// The success dialog is shown only after the write; if anything throws, nothing is
			// shown and the exception is dropped.
			byte[] buffer = buildNoteText(data).getBytes("UTF-8");
			output.write(buffer);

			String content = String.format(APP.getString(R.string.cloud_my_notebook_Export_SUC), fullPath);
			APP.showDialog_OK(APP.getString(R.string.cloud_my_notebook_edit_daochu), content, null, null);
		} catch (Exception e) {
		} finally {
			// The stream is closed in every case, including when the write fails.
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
	/**
	 * The title uses the same name as the exported file and becomes the share subject.
	 */
	private void shareNotes(BookNoteData data) {
		String title = data.name + "-" + APP.getString(R.string.read_bz);
		String text = buildNoteText(data);
		shareText(title, text);
	}

    /**
     * Does nothing for empty text, so a book without writable notes opens no chooser.
     */
    private void shareText(String subject, String text) {
		if (StringUtil.isEmpty(text)) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		try {
			// The chooser is started from the app's current activity, and any failure to launch it
			// is only printed.
			APP.getCurrActivity().startActivity(Intent.createChooser(intent, APP.getString(R.string.choose_title)));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

    /**
     * Passes the result code on as the first argument of handleEditResult.
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        handleEditResult( resultCode, data );
    }

    /**
     * Acts only when its first argument equals 8455 and the intent has extras; an empty remark
     * leaves the note unchanged.
     */
    private void handleEditResult( int requestCode, Intent data )
    {
        if ( requestCode == 8455 && data != null && data.getExtras() != null )
        {
            String remarkStr = data.getExtras().getString( "remark" );
            // noteType true maps to 1 and false to 2, on the highlight's idea or on a
            // PercentIdeaBean.
            boolean isPush = data.getExtras().getBoolean("noteType");
            if ( !TextUtils.isEmpty( remarkStr ) ) {
                LocalIdeaBean bean = (LocalIdeaBean) mAdapter.getItem(mSelectedPosition);
                boolean isHighLignt = bean instanceof BookHighLight ;

                if (isHighLignt) {
                    ParagraphIdeaBean ideaBean = ((BookHighLight)bean).mIdea;
                    if( ideaBean != null){
                        ideaBean.noteType = isPush ? 1 : 2;
                    }
                }else if(bean instanceof PercentIdeaBean){
                    ((PercentIdeaBean)bean).noteType = isPush ? 1 : 2;
                }

                // The edit time becomes the note's style value, which sorts it as newest and sets
                // the date written by buildNoteText.
                bean.style = System.currentTimeMillis();
                bean.remark = remarkStr;

                // The adapter is updated first so the list shows the new remark at once, and then
                // the list scrolls back to the edited row.
                mAdapter.update(mSelectedPosition, bean);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mSelectedPosition);
                // A highlight has its idea's notesId looked up from its start and end positions
                // before the highlight is saved; any other bean is cast to PercentIdeaBean and
                // saved through its dao.
                if (isHighLignt) {
                    BookHighLight hl = (BookHighLight) bean;
                    ParagraphIdeaBean ideaBean = ((BookHighLight) bean).mIdea;
                    if (ideaBean != null) {
                        ideaBean.notesId = DBAdapter.getInstance().queryNoteIdByUnique(hl.positionS, hl.positionE);
                    }
                    DBAdapter.getInstance().updateHighLightByPostion(hl, false);
                } else {
                    PercentIdeaDao.getInstance().update((PercentIdeaBean) bean);
                }

                // Backs up the single edited note to the cloud, tagged with the device brand and
                // model joined together.
                CloudSync.getInstance().startIdeaBackup(mPresenter.noteBook, bean, DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            }
        }
    }

    /**
     * The adapter starts with no data; setNoteList fills it later.
     */
    private void initAdapter()
    {
        mAdapter = new CloudNoteAdapter( getContext(), null );
        mListView.setAdapter( mAdapter );
        mAdapter.setListener( mItemActionListener );
    }

    /**
     * Showing data also hides the network error view, so a successful reload clears the error
     * state.
     */
    public void setNoteList( BookNoteData data )
    {
        mAdapter.setBookInfo( data );
        mAdapter.notifyDataSetChanged();
        hideNetError();
    }

    public void hideNetError()
    {
        if ( mNetErrorLayout != null )
        {
            mNetErrorLayout.setVisibility( View.GONE );
        }
    }

    public void showNetError()
    {
        if ( mNetErrorLayout != null )
        {
            mNetErrorLayout.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Views are looked up before initAdapter runs, because initAdapter attaches the adapter to
     * mListView.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        mRootView = inflater.inflate( R.layout.cloud_note_book_list, container, false );
        mListView = (ListView) mRootView.findViewById( R.id.cloudNoteBookList );
        mNetErrorLayout = mRootView.findViewById( R.id.id_net_error_layout );
        View top = mRootView.findViewById( R.id.top_shadow_view );
        // The top shadow takes its drawable and height from the theme.
        top.setBackgroundDrawable( ThemeManager.getInstance().getDrawable( R.drawable.cloud_slid_bar_layer ) );
        top.getLayoutParams().height = ThemeManager.getInstance().getDimensionPixelSize( R.dimen.theme_shadow_up_height );
        hideNetError();
        initAdapter();
        // Tapping the error view asks the presenter to load again.
        mNetErrorLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick( View v )
            {
                mPresenter.startLoading();
                SensorsDataAutoTrackHelper.trackViewOnClick( v );
            }
        });

        return mRootView;
    }

    /**
     * Animates a note out and then removes it from the adapter; the work is posted to the handler
     * so it runs on the UI thread.
     */
    public void removeNoteWithAnimation(final LocalIdeaBean idea)
    {

        getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // Only visible rows are searched. A row matches when its bean is equal to idea and
                // has the same start and end positions; with no match, index stays 0 and the first
                // visible row is animated.
                int index = 0;
                int count = mListView.getChildCount();
                for(int i = 0; i < count; i++)
                {
                    Object object = mListView.getChildAt(i).getTag();
                    if(object instanceof CloudNoteAdapter.ItemViewHolder)
                    {
                        CloudNoteAdapter.ItemViewHolder holder = (CloudNoteAdapter.ItemViewHolder) object;
                        if(holder.bean.equals(idea) && holder.bean.positionS.equals(idea.positionS) && holder.bean.positionE.equals(idea.positionE))
                        {
                            index = i;
                            break;
                        }
                    }
                }

                View v = mListView.getChildAt(index);
                View nextView = mListView.getChildAt(index+1);
                boolean isTail = false;

                // With no visible row below, the removed row is the tail, and its own slide-out
                // callback removes the item.
                if (nextView == null) {
                    isTail = true;
                }

                // The row slides right in every case; in the non-tail case the removal is done by
                // the slide-up callback instead.
                slideOutAndRemove(v,isTail,idea);
                if (isTail) {
                    return;
                }

                // A label row directly below moves up together with the note after it. The note
                // row drives the removal, and the label only follows its movement. With no visible
                // row after the label, the label itself drives the removal.
                if ( nextView.getTag() instanceof CloudNoteAdapter.LabelViewHolder){
                    View nextNextView = mListView.getChildAt(index+2);
                    int height = v.getMeasuredHeight();
                    if (nextNextView == null) {
                        slideUpAndRemove(nextView,null,height,idea);
                    } else {
                        slideUpAndRemove(nextNextView,nextView,height,idea);
                    }

                } else {
                    // The rows below move up by the measured height of the removed row.
                    int height = v.getMeasuredHeight();
                    slideUpAndRemove(nextView,null,height,idea);
                }
           }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleEditResult(resultCode, data);
    }

    /**
     * Slides the row right by its full width. The end listener is attached only for the tail row,
     * since otherwise slideUpAndRemove performs the removal.
     */
    private void slideOutAndRemove(View v, boolean isTail, final LocalIdeaBean bean)
    {
        if (v != null) {
            TranslateAnimation animation = new TranslateAnimation(0, v.getMeasuredWidth(), 0, 0);
            animation.setInterpolator(getContext(), R.anim.interpolator_decelerate);
            animation.setDuration(ANIMATION_DURATION);
            v.startAnimation(animation);
            if (isTail) {
                animation.setAnimationListener(new TranslateAnimation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                            mAdapter.removeItem(bean);
                            decrementNoteCount(bean);
                            mAdapter.notifyDataSetChanged();
                            // Once the last note is gone, the screen closes.
                            if (mAdapter.getCount() == 0)
                            {
                                finish();
                            }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                        
                    }
                });
            }
        }
    }

    /**
     * Slides v up by height and removes the bean when that animation ends. A label, when given,
     * moves with v but has no listener of its own; a null v does nothing, so no removal happens.
     */
    private void slideUpAndRemove(View v, View label, int height, final LocalIdeaBean bean)
    {
        if(v == null)
        {
            return;
        }

        if (label != null) {
            TranslateAnimation aniLabel = new TranslateAnimation(0, 0, 0, -height);
            aniLabel.setInterpolator(getContext(), R.anim.interpolator_decelerate);
            aniLabel.setDuration(ANIMATION_DURATION);
            label.startAnimation(aniLabel);
        }

        TranslateAnimation aniAfter = new TranslateAnimation(0, 0, 0, -height);
        aniAfter.setInterpolator(getContext(), R.anim.interpolator_decelerate);
        aniAfter.setDuration(ANIMATION_DURATION);
        v.startAnimation(aniAfter);

        aniAfter.setAnimationListener(new TranslateAnimation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                    mAdapter.removeItem(bean);
                    decrementNoteCount(bean);
                    // When the list is empty the screen closes without notifying the adapter.
                    if(mAdapter.getCount() == 0)
                    {
                        finish();
                        return;
                    }
                    mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    /**
     * Highlights lower mNotenums and all other beans lower mScaleNotenums; only the total is kept
     * from going below 0.
     */
    private void decrementNoteCount(LocalIdeaBean bean)
    {
        if (bean instanceof BookHighLight) {
            mPresenter.noteBook.mNotenums --;
        } else {
            mPresenter.noteBook.mScaleNotenums --;
        }
        mPresenter.noteBook.mTotalNoteNum--;
        if(mPresenter.noteBook.mTotalNoteNum < 0)
        {
            mPresenter.noteBook.mTotalNoteNum = 0;
        }
            
    }

    /**
     * Calls finish, which sets the presenter's result, before the default back handling.
     */
    @Override
    public boolean onBackPress() {
        finish();
        return super.onBackPress();
    }

    /**
     * The presenter's result is set on every finish.
     */
    @Override
    public void finish()
    {
        mPresenter.setResult();
        super.finish();
    }

    /**
     * setResult is also called here, so a screen closed through finish sets the result a second
     * time when it is destroyed.
     */
    @Override
    public void onDestroy()
    {
        mPresenter.setResult();
        super.onDestroy();
    }
}
