/*
 * Drives a message list screen: it holds the rows, their selection count and the paging cursor,
 * and turns user actions into message API calls. Refreshes go through refreshWithType and one
 * shared RefreshCallback, which replaces the rows, while loadMessages appends further pages
 * through loadCallback using lastId. Success callbacks run on the main thread and return early
 * once the view is detached. In recommend mode a flat list is fetched by group type; otherwise
 * group rows come first, a read_header row is put in front and the view is asked to load more.
 * onCreate must run first so that title, moduleType and groupType come from the fragment
 * arguments.
 */
package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.BookShelfActivityLauncher;
import com.torbedor.iReader.message.MessageClickHelper;
import com.torbedor.iReader.message.MessageHelper;
import com.torbedor.iReader.message.MsgListHelper;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.message.data.HttpCallback;
import com.torbedor.iReader.message.data.MsgBody;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.message.data.MsgRepository;
import com.torbedor.iReader.message.data.MsgResponse;
import com.torbedor.iReader.message.data.MessageApi;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.thirdplatform.push.MessageCountManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MessageBaseFragment;
import com.torbedor.iReader.ui.fragment.MessageListFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageBasePresenter extends FragmentPresenter<MessageBaseFragment> {

	public static final String TAG = "MessageBasePresenter";
	/**
	 * Refresh types kept in RefreshCallback. When a refresh fails, a user refresh reports
	 * onRefreshFailed, while a delete refresh drops the deleted ids locally and reports
	 * onDeleteCheckedFailed.
	 */
	public static final String REFRESH_BY_USER = "refresh_type_by_user";
	public static final String REFRESH_BY_DELETE = "refresh_type_by_delete";
	public static final String IS_SELECTED_KEY = "is_selected";
	/**
	 * 打开二级页面的requestCode
	 */
	public static final int REQUEST_CODE = 1000;
	private String title;
	private String moduleType;
	/**
	 * Paging cursor passed to fetchMsgList by loadMessages. Appended pages and recommend-mode
	 * refreshes take it from the response, and a grouped refresh resets it to empty.
	 */
	private String lastId;
	/**
	 * Last response stored; getTotalCount reads its data, and bindData builds one around a bare
	 * MsgBody.
	 */
	private MsgResponse<MsgBody> result;
	/**
	 * Rows shown by the view, which also receives this same list through onDataRefreshed; it may
	 * begin with a read_header row built locally.
	 */
	public List<MsgItemData> items = new ArrayList<MsgItemData>();
	private String groupType;
	/**
	 * Kept in step with the rows' selected flags by the select methods; deleteSelected resets it
	 * after a successful batch delete.
	 */
	private int selectedCount;
	private int unreadCount;
	/**
	 * Set once a refresh or bindData has filled the list, so refresh skips reloading while the
	 * active type has no new messages.
	 */
	private boolean hasLoaded;
	private RefreshCallback refreshCallback = new RefreshCallback();
	/**
	 * Guards reportShowEvent so the show event is sent only once until setEventShown(false) resets
	 * it.
	 */
	private boolean eventShown;
	
	public MessageBasePresenter(MessageBaseFragment view) {
		super(view);
	}
	
	public void setEventShown(boolean isShown){
		eventShown = isShown;
	}
	
	/**
	 * Out-of-range positions are ignored. The item's state is flipped, so setSelected2 always
	 * gets a state that changes and the selected count stays right.
	 */
	public void toggleSelected(int position){
		if(items == null 
				|| position >= items.size() 
				|| position < 0){
			return;
		}
		
		boolean oldSelected = items.get(position).isSelected();
		setSelected2(position, !oldSelected);
	}

	/**
	 * Sets one item's selection; nothing happens when it already has that state, so the count
	 * never drifts.
	 */
	public void setItemSelected(int position, boolean selected){
		if(items == null 
				|| position >= items.size() 
				|| position < 0){
			return;
		}
		if(items.get(position).isSelected() != selected){
			setSelected2(position, selected);
		}
	}
	
	/**
	 * Moves the count by one in the direction of selected without checking the row's previous
	 * state, so callers must pass a state that differs; toggleSelected and setItemSelected make
	 * sure of this.
	 */
	public void setSelected2(int position, boolean selected){
		if(items == null 
				|| position >= items.size()
				|| position < 0){
			return;
		}
		
		items.get(position).setSelected(selected);
		
		if(selected){
			setSelectedCount(getSelectedCount() + 1);
		}else{
			setSelectedCount(getSelectedCount() - 1);
		}
	}
	
	public void setHasLoaded(boolean hasLoaded){
		this.hasLoaded = hasLoaded;
	}
	
	/**
	 * Negative values are clamped, e.g. -3 stores 0.
	 */
	public void setUnreadCount(int unreadCount) {
		if (unreadCount < 0) {
			unreadCount = 0;
		}
		this.unreadCount = unreadCount;

	}
	
	/**
	 * Both branches show the same confirm dialog. Only when the view is attached is the unread
	 * count checked first, and a count of 0 shows a toast instead of the dialog.
	 */
	public void showMarkAllReadDialog(){
		int type = getTabType() == 0 ? 1 : 0;
		String tab = APP.getString(type == 0 ? R.string.tab_reminder : R.string.tab_sys_notifi);
		String content = String.format(APP.getString(R.string.mark_all_messages_as_read), tab);
		if(isViewAttached()){
			if(getUnreadCount() <= 0){
				if (type == 0) {
					APP.showToast(R.string.no_unread_messages);
				} else {
					APP.showToast(R.string.no_unread_notify);
				}
				return;
			}
			
			APP.showDialog(content, new IDefaultFooterListener(){

				@Override
				public void onEvent(int event, Object obj) {
					switch(event){
					// Only footer event 11 leads to markAllAsRead, and only if the view is still
					// attached when the dialog reports it.
					case 11:
						if(isViewAttached()){
							mView.markAllAsRead();
						}
						break;
					}
				}
				
			}, null);
		}else{
			APP.showDialog(content, new IDefaultFooterListener(){

				@Override
				public void onEvent(int event, Object obj) {
					switch(event){
					case 11:
						if(isViewAttached()){
							mView.markAllAsRead();
						}
						break;
					}
				}
				
			}, null);
		}
	}
	
	private int getTabType(){
		return getView().getTabType();
	}
	
	/**
	 * Skips the reload when data is already loaded and MessageCountManager reports no new messages
	 * for the active type; otherwise it shows loading and starts a user refresh.
	 */
	public void refresh(){
		if(!isViewAttached()){
			return;
		}
		
		if(hasLoaded 
				&& MessageCountManager.getInstance().getNewMsgCount(getActiveType()) == 0){
			return;
		}
		
		getView().showLoading();
		refreshByUser();
		hasLoaded = true;
	}
	
	/**
	 * Sets the state for the active type to 0 in MessageCountManager, but only for a fragment that
	 * sits inside a parent fragment.
	 */
	private void updatePushStatus(){
		if(!isViewAttached()
				|| getView().getParentFragment() == null){
			return;
		}
		MessageCountManager.getInstance().updateMsgState(0, getActiveType());
	}
	
	public void unselectAll(){
		setAllSelected(false);
	}
	
	public void selectAll(){
		setAllSelected(true);
	}
	
	/**
	 * Records a newsEmpty event with the view's tab type, then deletes all messages on the server.
	 * On success the view gets the raw response; on failure the progress dialog is hidden and a
	 * toast is shown.
	 */
	public void clearAllMessages(){
		updatePushStatus();
		APP.showProgressDialog(APP.getString(R.string.message_clear_process));
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", getTabType() + "");
		BEvent.event("newsEmpty", map);
		
		MessageApi api = new MessageApi();
		api.post("?ca=ClientApi_Message.DelAll", null, new ActionCallback<Object>() {

			@Override
			public void onActionSuccess(final Object response) {
				IreaderApplication.getInstance().runOnMainThread(new Runnable(){

					@Override
					public void run() {
						if(!isViewAttached()){
							return;
						}
						getView().onDeleteSuccess(getActiveType(), response);
					}
					
				});
			}

			@Override
			public void onActionFailed(Object response) {
				APP.hideProgressDialog();
				APP.showToast(APP.getString(R.string.message_clear_fail));
			}
			
		});
	}
	
	private boolean isRecommendMode(){
		return getView().isRecommendMode();
	}
	
	/**
	 * Joins the ids of the selected rows with commas. For example, ids 12 and 34 give "12,34," and
	 * the trailing comma is cut to make "12,34". With nothing selected, no request is sent.
	 */
	public void deleteSelected(){
		StringBuilder buffer = new StringBuilder();
		for(int i =0 ; i < items.size(); ++i){
			MsgItemData data = items.get(i);
			if(data.isSelected()){
				buffer.append(data.getId()).append(",");
			}
		}
		
		if(TextUtils.isEmpty(buffer.toString())){
			return;
		}
		
		String ids = buffer.substring(0, buffer.length() - 1);
		
		updatePushStatus();
		
		MessageApi api = new MessageApi();
		Map<String, String> params = new HashMap<String, String>();
		params.put("msgIds", ids);
		api.post("?ca=ClientApi_Message.DelBatch", params, new ActionCallback<Object>() {
			@Override
			public void onActionSuccess(final Object response) {
				IreaderApplication.getInstance().runOnMainThread(new Runnable(){

					@Override
					public void run() {
						if(!isViewAttached()) {
							return;
						}
						
						MsgResponse<Object> result = (MsgResponse<Object>) response;
						// A code of 0 counts as success: the selection count is reset and the view
						// rebuilds without the sent ids. Any other code is reported as a failed
						// delete.
						if(result.code == 0){
							setSelectedCount(0);
							getView().refreshAfterDelete(ids);
						}else{
							getView().onDeleteFailed();
						}
					}
					
				});
			}

			@Override
			public void onActionFailed(Object response) {
				if(!isViewAttached()){
					return;
				}
				getView().onDeleteFailed();
			}
			
		});
	}
	
	/**
	 * Deletes one message under the current module and group type. The row position is captured so
	 * that the view removes, or reports as failed, exactly that row when the reply arrives.
	 */
	public void deleteMessage(final int position, String msgIds){
		updatePushStatus();
		APP.showProgressDialog(APP.getString(R.string.message_delete_process));
		MessageApi api = new MessageApi();
		Map<String, String> params = new HashMap<String, String>();
		params.put("moduleType", getModuleType());
		params.put("groupType", getGroupType());
		params.put("msgIds", msgIds);
		api.post("/zybk/api/message/delete", params, new ActionCallback<Object>(){

			@Override
			public void onActionSuccess(Object response) {
				IreaderApplication.getInstance().runOnMainThread(new Runnable() {

					@Override
					public void run() {
						if(!isViewAttached()){
							return;
						}
						getView().removeItem(position);
					}
					
				});
			}

			@Override
			public void onActionFailed(Object response) {
				if(!isViewAttached()){
					return;
				}
				getView().onItemDeleteFailed(position);
			}
			
		});
	}
	
	/**
	 * Reports the ids as read; SetReadCallback carries the position and flag back once the server
	 * answers.
	 */
	private void markAsRead(final int position, String msgIds, final int flag){
		MessageApi api = new MessageApi();
		Map<String, String> params = new HashMap<String, String>();
		params.put("moduleType", getModuleType());
		params.put("groupType", getGroupType());
		params.put("msgIds", msgIds);
		api.post("/zybk/api/message/setRead", params, new SetReadCallback(this, position, flag));
	}
	
	public int getSelectedCount() {
		return selectedCount;
	}
	
	private String getModuleType(){
		return moduleType;
	}
	
	public String getGroupType(){
		return groupType;
	}
	
	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
	}
	
	public boolean isEventShown() {
		return eventShown;
	}


	public boolean canLoadMore(){
		return false;
	}

	// 返回列表开头连续的消息组中最后一项的位置
	public int getHeaderCount() {
		int headerCount = 0;
		
		if(items == null){
			return headerCount;
		}
		
		// With styles [msg_group, msg_group, text] the loop stops at index 2 and returns 1. It
		// returns 0 both when there is no leading group and when there is a single group at index
		// 0.
		for(int i = 0; i < items.size(); ++i){
			if(!"msg_group".equals(items.get(i).getStyleName())){
				break;
			}
			headerCount = i;
		}
		return headerCount;
	}

	public int getViewMode() {
		if(isViewAttached()){
			return getView().getViewMode();
		}
		return 0;
	}

	public int getItemCount(){
		return items.size();
	}
	
	public String getTitle(){
		return title;
	}

	/**
	 * Key used with MessageCountManager: the group type in recommend mode, the module type
	 * otherwise.
	 */
	public String getActiveType() {
		return isRecommendMode() ? getGroupType() : getModuleType();
	}

	public MsgResponse<MsgBody> getResult() {
		return result;
	}

	public int getTotalCount() {
		// Returns 0 before any response has been stored.
		return result == null ? 0 : result.data.getTotalCount();
	}

	/**
	 * Handles pages appended by loadMessages. It clears the active type's count state, advances
	 * lastId and adds rows after the current ones. The read_header row is added only when the list
	 * was empty before this page, outside recommend mode, and when the page has rows.
	 */
	private HttpCallback<MsgResponse<MsgBody>> loadCallback = new HttpCallback<MsgResponse<MsgBody>>(){

		@Override
		public void onComplete(final MsgResponse<MsgBody> response) {
			IreaderApplication.getInstance().runOnMainThread(new Runnable(){

				@Override
				public void run() {
					if(!isViewAttached()){
						return;
					}
					
					MessageCountManager.getInstance().updateMsgState(0, getActiveType());
					
					result = response;
					List<MsgItemData> list = result.data.getMsgList();
					lastId = result.data.getLastId();
					MsgListHelper.process(list);
					
					if(items.isEmpty() && !isRecommendMode() && list.size() > 0){
						MsgItemData data = new MsgItemData();
						data.setStyle("read_header");
						items.add(0, data);
					}
					items.addAll(list);
					getView().onLoadResult(result);
				}
				
			});
		}

		@Override
		public void onFail(final Exception exception) {
			IreaderApplication.getInstance().runOnMainThread(new Runnable(){

				@Override
				public void run() {
					if(!isViewAttached()){
						return;
					}
					getView().onLoadMoreFailed(exception);
				}
				
			});
		}
		
	};
	
	/**
	 * Uses lastId as the cursor; a grouped refresh resets it to empty before asking the view to
	 * load more.
	 */
	public void loadMessages(){
		updatePushStatus();
		
		Map<String, String> params = new HashMap<String, String>();
		MsgRepository repository = new MsgRepository();
		repository.fetchMsgList(getModuleType(), getGroupType(), lastId, loadCallback);
	}

	/**
	 * The argument keys match the bundle that onItemClick builds when it opens a group, so a child
	 * list inherits the module type and takes the group's type. Without arguments, all three
	 * fields stay null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!isViewAttached()){
			return;
		}
		
		Bundle bundle = getView().getArguments();
		if(bundle != null){
			title = bundle.getString("title");
			moduleType = bundle.getString("moduleType");
			groupType = bundle.getString("groupType");
		}
	}

	public void reportExposure(View view, int position, int itemstate, int listState) {
	}
	
	/**
	 * Switches the host activity to a shelf tab. Does nothing when there is no view or when the
	 * activity is finishing or destroyed.
	 */
	private void openTab(String tab) {
		if (mView == null) {
			return;
		}
		
		MessageBaseFragment fragment = mView;
		
		Activity activity = fragment.getActivity();
		if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
			return;
		}
		
		BookShelfActivityLauncher.jumpToTab(activity, tab);
	}
	
	/**
	 * The page fields depend on the mode: notice mode sends the message id, while recommend mode
	 * sends the resource id and uses a fixed page name when the title is empty.
	 */
	private void reportItemClick(MsgItemData data){
		if(data == null){
			return;
		}

		HashMap<String, String> map = new HashMap<>();

		if (!isRecommendMode()) {
			map.put("page_type", "notice");
			map.put("page_name", "通知中心");
			map.put("page_key", "");

			map.put("cli_res_type", "message");
			map.put("cli_res_name", "");
			map.put("cli_res_id", data.getId());
		} else {
			map.put("page_type", "recommend");
			map.put("page_name", TextUtils.isEmpty(title) ? "为你推荐" : title);
			map.put("page_key", "");

			map.put("cli_res_type", "message");
			map.put("cli_res_name", "");
			map.put("cli_res_pos", "");
			map.put("cli_res_id", data.getResourceId()) ;
		}

		BEvent.clickEvent(map, false, null);
	}
	
	/**
	 * Sends an analytics event only for the types comment, note and chapter. Other types build the
	 * JSON but send nothing, and any error is swallowed so that tracking never interrupts the
	 * click.
	 */
	private void trackCommentClick(String type, String bookId, int chapterId, String sentenceId) {
		try {
			JSONObject json = new JSONObject();
			json.put("$is_first_time", true);
			json.put("comment_resouce", "我的页面消息");
			json.put("chapters_id", chapterId);
			json.put("item_type", "book");
			json.put("item_id", bookId);
			if (!TextUtils.isEmpty(sentenceId)) {
				json.put("sentence_id", sentenceId);
			}

			switch (type) {
				case "comment":
					SensorsDataHelper.trackWithPageCheck("click_bookcomment_action", json);
					break;
				case "note":
					SensorsDataHelper.trackWithPageCheck("click_think_action", json);
					break;
				case "chapter":
					SensorsDataHelper.trackWithPageCheck("click_chaptercomment_action", json);
					break;
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Every click is reported first. Group rows then open a MessageListFragment for that group and
	 * mark it read; other rows pick a URL by which view was tapped and route it.
	 */
	public void onItemClick(View view, int position){
        updatePushStatus();
		if(position >= items.size()){
			return;
		}
		
		MsgItemData data = items.get(position);
		String msgIds = data.getId();
		int isRead = data.getIsRead();
		int openMessage = -1;
		
		String url = "";
		String type = data.getType();
		
		if("off_more".equals(type)){
			MessageClickHelper.onOffMoreClick();
		}
		
		if(data.getExt() != null){
			trackCommentClick(data.getExt().type, data.getExt().itemId, data.getExt().chaptersId, data.getExt().sentenceId);
		}
		
		reportItemClick(data);
		
		if("msg_group".equals(data.getStyle())){
			if(isViewAttached()){
				// The group's publish time is parsed as a number for markGroupRead; a parse
				// failure is ignored and the child page still opens.
				try{
					MessageCountManager.getInstance().markGroupRead(
							Long.parseLong(data.getPublishTime()), 
							data.getType());
				}catch(Exception e){}
				Bundle bundle = new Bundle();
				bundle.putString("title", data.getTitle());
				bundle.putString("moduleType", getModuleType());
				bundle.putString("groupType", data.getType());
				MessageListFragment fragment = new MessageListFragment();
				fragment.setArguments(bundle);
				getView().getCoverFragmentManager().startFragmentForResult(fragment, REQUEST_CODE);
				getView().updateReadState(position, 1);
			}
		}else{
			// openMessage becomes 0 when a tapped avatar has a link to open (except for
			// user_follow messages), and 1 when the tap counts as opening the message itself. The
			// second avatar needs at least two pictures.
			if(view.getId() == R.id.id_avatar){
				if(data.getExt() != null 
						&& data.getExt().picList != null
						&& data.getExt().picList.size() > 0){
					url = data.getExt().picList.get(0).url;
					if(!TextUtils.isEmpty(url) 
							&& !"user_follow".equals(type)){
						openMessage = 0;
					}else{
						openMessage = 1;
					}
				}else{
					openMessage = 1;
				}
			}else if(view.getId() == R.id.id_avatar2){
				if(data.getExt() != null
						&& data.getExt().picList != null
						&& data.getExt().picList.size() > 1){
					url = data.getExt().picList.get(1).url;
					if(!TextUtils.isEmpty(url)
							&& !"user_follow".equals(type)){
						openMessage = 0;
					}else{
						openMessage = 1;
					}

				}else{
					openMessage = 1;
				}
			}else{
				url = data.getUrl();
				openMessage = 1;
			}
			
			// Only a tap that opens the message marks an unread one as read; for example, a tap on
			// an avatar with a link leaves it unread.
			if(openMessage == 1
					&& isRead == 0){
				markAsRead(position, msgIds, 1);
			}
			
			// Tags the URL with the source and tab. With tab 0, "x?a=1" becomes
			// "x?a=1&pk=client_news&tab=0" and "x" becomes "x?pk=client_news&tab=0". With no URL
			// the click ends here, after any read marking.
			if(!TextUtils.isEmpty(url)){
				if(url.indexOf('?') >= 0){
					url = url + "&pk=client_news";
					url += "&tab=" + getTabType();
				}else{
					url = url + "?pk=client_news";
					url += "&tab=" + getTabType();
				}
				
			}else{
				return;
			}
			
			if (PluginRely.isDebuggable()) {
				LOG.D(TAG, "click url = " + url);
			}
			// Tab shortcuts are matched case-insensitively and are checked before launch=outside;
			// the first match wins.
			if (url.toLowerCase().contains("act=bookshelf")) {
				openTab("bookshelf");
			} else if (url.toLowerCase().contains("act=bookstore")) {
				openTab("bookstore");
			} else if (url.toLowerCase().contains("act=welfare")) {
				openTab("welfare");
			} else if (url.toLowerCase().contains("act=mine")) {
				openTab("mine");
			} else if (url.toLowerCase().contains("launch=outside")) {
				APP.openURLByBrowser(url);
			} else {
				// Reader links are opened directly from their bookId, encStr and previous_page
				// parameters. If that throws, the URL goes to PageRouter like any other page.
				if (url.contains("/zybook3/u/p/gotoRead.php?")) {
					try {
						Uri uri = Uri.parse(url);
						BookOpener.openEncryptedBook(uri.getQueryParameter("bookId"), uri.getQueryParameter("encStr"), uri.getQueryParameter("previous_page"));
					} catch (Exception ex) {
						PageRouter.startPage(getView().getActivity(), url, null);
					}
				} else {
					PageRouter.startPage(getView().getActivity(), url, null);
				}
			}
		}
	}
	
	/**
	 * Every row is set, including any read_header row, so select-all makes the count equal to
	 * items.size().
	 */
	private void setAllSelected(boolean selected){
		for(int i = 0 ; i < items.size(); ++i){
			items.get(i).setSelected(selected);
		}
		
		if(selected){
			setSelectedCount(items.size());
		}else{
			setSelectedCount(0);
		}
	}
	
	/**
	 * One instance is reused for every refresh. refreshWithType sets its type and delete ids just
	 * before each fetch, and the callbacks read them when the reply arrives.
	 */
	private class RefreshCallback implements HttpCallback<MsgResponse<MsgBody>>{

		String refreshType = REFRESH_BY_USER;
		String deleteIds;
		
		public String getRefreshType() {
			return refreshType;
		}
		
		public void setRefreshType(String refreshType){
			this.refreshType = refreshType;
		}

		public void setDeleteIds(String deleteIds){
			this.deleteIds = deleteIds;
		}
		
		@Override
		public void onFail(final Exception exception) {
			IreaderApplication.getInstance().runOnMainThread(new Runnable() {

				@Override
				public void run() {
					if(!isViewAttached()){
						return;
					}
					if(REFRESH_BY_USER.equals(refreshType)){
						getView().onRefreshFailed(exception);
					}else if(REFRESH_BY_DELETE.equals(refreshType)){
						// Even when the delete refresh fails, the deleted ids are removed from the
						// local list before the view is told.
						removeItems(deleteIds);
						getView().onDeleteCheckedFailed();
					}
				}

			});
		}

		@Override
		public void onComplete(final MsgResponse<MsgBody> response) {
			IreaderApplication.getInstance().runOnMainThread(new Runnable() {

				@Override
				public void run() {
					if (!isViewAttached()) {
						return;
					}

					result = response;
					// Replaces all rows, and the header goes in front after the rows are added.
					// Outside recommend mode the cursor is reset and the view is asked to load
					// more, so the groups are followed by the first message page. In recommend
					// mode the response's cursor is kept.
					items.clear();
					List<MsgItemData> list = result.data.getMsgList();
					if (list != null){
						MsgListHelper.process(list);
						items.addAll(list);
						if(!isRecommendMode() && list.size() > 0){
							MsgItemData header = new MsgItemData();
							header.setStyle("read_header");
							items.add(0, header);
						}
					}
					
					if(isRecommendMode()){
						lastId = result.data.getLastId();
						getView().onDataRefreshed(response, items, refreshType, true);
					}else{
					    lastId = "";
						getView().onDataRefreshed(response, items, refreshType, false);
						getView().loadMore();
					}
					reportShowEvent();
				}

			});
		}

	}
	
	/**
	 * Sent only while eventShown is false. Outside recommend mode the event carries an
	 * EventMapData with none of its fields set here.
	 */
	private void reportShowEvent(){
		if(eventShown){
			return;
		}
		EventMapData data = new EventMapData();
		if(isRecommendMode()){
			data.page_type = "recommend";
			data.page_name = title;
			data.page_key = "";
			data.cli_res_type = "show";			
		}
		
		Util.showEvent(data);
		eventShown = true;
	}
	
	/**
	 * Walks the leading rows, marking each msg_group row read by publish time and type. It skips
	 * read_header rows and stops at the first other row; bad publish times are ignored.
	 */
	public void reportGroupShown(){
		if(items == null 
				|| !isViewAttached()){
			return;
		}

		for(int i = 0; i < items.size(); ++i){
			MsgItemData data = items.get(i);
			if("msg_group".equals(data.getStyleName())){
				try{
					MessageCountManager.getInstance().markGroupRead(
							Long.valueOf(data.getPublishTime()), 
							data.getType());
				}catch(Exception e){}
			}else{
				if(!"read_header".equals(data.getStyleName())){
					break;
				}
			}
		}
	}
	
	/**
	 * Marks everything in this module and group as read on the server. Response code 0 means
	 * success; any other code, or a failed request, calls onMarkReadFailed.
	 */
	public void setAllRead(){
		
		updatePushStatus();
		MessageApi api = new MessageApi();
		Map<String, String> params = new HashMap<String, String>();
		params.put("moduleType", moduleType);
		params.put("groupType", groupType);
		api.post("/zybk/api/message/setReadAll", params, new ActionCallback<Object>(){

			@Override
			public void onActionSuccess(Object obj) {
				IreaderApplication.getInstance().runOnMainThread(new Runnable(){

					@Override
					public void run() {
						if(!isViewAttached()){
							return;
						}
						
						MsgResponse<Object> response = (MsgResponse<Object>) obj;
						if(response.code == 0){
							getView().onMarkAllReadSuccess();
						}else{
							getView().onMarkReadFailed();
						}
					}
					
				});
			}

			@Override
			public void onActionFailed(Object obj) {
				IreaderApplication.getInstance().runOnMainThread(new Runnable(){

					@Override
					public void run() {
						if(!isViewAttached()){
							return;
						}
						getView().onMarkReadFailed();
					}
					
				});
			}
			
		});
	}
	
	public void refreshByUser(){
		refreshWithType(REFRESH_BY_USER, "");
	}
	
	/**
	 * Sets the refresh type and delete ids on the shared callback before the request. Outside
	 * recommend mode it fetches the module's groups; in recommend mode it fetches the first
	 * message page with an empty cursor. When the title equals the reminder tab label, the initial
	 * message request is made as well.
	 */
	public void refreshWithType(String refreshType, String deleteIds){
		if(!isViewAttached()){
			return;
		}
		
		updatePushStatus();
		
		if (!TextUtils.isEmpty(getTitle()) && getTitle().equals(APP.getString(R.string.tab_reminder))) {
			MessageHelper.requestInitMessage();
		}
		
		MsgRepository repository = new MsgRepository();
		refreshCallback.setRefreshType(refreshType);
		refreshCallback.setDeleteIds(deleteIds);
		if(!isRecommendMode()){
			repository.fetchGroups(getModuleType(), refreshCallback);
		}else{
			repository.fetchMsgList(getModuleType(), getGroupType(), "", refreshCallback);
		}
	}
	
	/**
	 * Removes every row whose id matches an id in the comma list. Each id is scanned backwards, so
	 * a removal does not shift indexes that are still to be checked, and all rows sharing an id
	 * are removed.
	 */
	private void removeItems(String deleteIds){
		if(TextUtils.isEmpty(deleteIds)){
			return;
		}
		
		String[] idArray = deleteIds.split(",");
		if(idArray.length < 1){
			return;
		}
		
		for(String id : idArray){
			for(int i = items.size() - 1; i >= 0; i--){
				if(id.equals(String.valueOf(items.get(i).getId()))){
					items.remove(i);
				}
			}
		}
	}
	

	
	/**
	 * When code is 0, reads the unread count from body.<tab>.num and calls onPageHidden. A
	 * non-zero code, a parse error, a missing body or tab object, or a failed request sets the
	 * count to 0 and calls onPageShown.
	 */
	public void checkHasNew(final String tab){
		MessageApi api = new MessageApi();
		api.postRaw("/zybk/api/message/hasNew", new ActionCallback<String>(){

			@Override
			public void onActionSuccess(final String response) {
				IreaderApplication.getInstance().runOnMainThread(new Runnable(){

					@Override
					public void run() {
						if(!isViewAttached()){
							return;
						}
						
						try {
							JSONObject json = new JSONObject(response);
							int code = json.optInt("code", -1);
							if(code == 0){
								JSONObject body = json.optJSONObject("body");
								JSONObject tabInfo = body.optJSONObject(tab);
								setUnreadCount(tabInfo.optInt("num", 0));
								getView().onPageHidden();
							}else{
								setUnreadCount(0);
								getView().onPageShown();
							}
						} catch (Exception e) {
							e.printStackTrace();
							setUnreadCount(0);
							getView().onPageShown();
						} 
					}
					
				});
			}

			@Override
			public void onActionFailed(final Object response) {
				IreaderApplication.getInstance().runOnMainThread(new Runnable(){

					@Override
					public void run() {
						if(!isViewAttached()){
							return;
						}
						
						setUnreadCount(0);
						getView().onPageShown();
					}
					
				});
			}
			
		});
	}
	
	/**
	 * Fills the list from an existing body without a network call. Unlike a refresh, no
	 * read_header row is added, and hasLoaded is set so that a later refresh is skipped unless new
	 * messages arrive.
	 */
	public void bindData(MsgBody result){
		this.result = new MsgResponse<MsgBody>();
		this.result.data = result;
		items.clear();
		items.addAll(result.getMsgList());
		lastId = result.getLastId();
		hasLoaded = true;
	}

	public int getUnreadCount() {
		return unreadCount;
	}
}
