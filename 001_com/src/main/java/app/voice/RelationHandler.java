/*
 * A singleton that finds and acts on the link between a book and its counterpart for reading or
 * listening. queryRelation serves a Relation cached in RelationDao until it expires; otherwise it
 * fetches one from the server, replaces the stored record and calls back. handleRelation combines
 * the relation's type with the caller's type to choose between opening a reading book and opening
 * the club player. Several requests return a command string that JavascriptAction.do_command runs.
 */
package app.voice;

import android.app.Activity;
import android.content.Intent;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.DefaultJsonListener;
import com.torbedor.iReader.idea.IdeaResponse;
import com.torbedor.iReader.idea.JsonHttpChannel;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.entity.ReadSecretKey;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.relation.RelationDao;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationHandler {

	/**
	 * 2 * 60 * 60 * 1000 = 7,200,000, which is two hours in milliseconds.
	 */
	public static final int EXPIRE_MS = 2 * 60 * 60 * 1000;

	public static final int TYPE_READ = 1;

	public static final int TYPE_LISTEN = 2;

	public static final int TYPE_CHAPTER = 4;

	/**
	 * The combined types are bit unions of the single flags: 3 = 1|2, 5 = 4|1 and 6 = 4|2.
	 */
	public static final int TYPE_READ_LISTEN = 3;

	public static final int TYPE_CHAPTER_LISTEN = 6;

	public static final int TYPE_CHAPTER_READ = 5;

	private static RelationHandler instance;

	private RelationHandler() {
	};

	/**
	 * Created lazily on the first call; the second null check inside the lock keeps a racing
	 * caller from creating another instance.
	 */
	public static RelationHandler getInstance() {
		if (instance == null) {
			synchronized (RelationHandler.class) {
				if (instance == null) {
					instance = new RelationHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * Prefers the local file of relationFineBookId over relationBookId, and skips local records
	 * whose type is 26. With no usable file, it opens the online detail page for a nonzero
	 * relationFineBookId, or otherwise requests the voice book for relationBookId.
	 */
	private void openRelatedBook(Relation relation, int srcChapter) {
		BookItem localBook1 = null;
		if (relation.relationBookId != 0) {
			localBook1 = DBAdapter.getInstance().queryBookID(relation.relationBookId);
		}
		BookItem localBook2 = null;
		if (relation.relationFineBookId != 0) {
			localBook2 = DBAdapter.getInstance().queryBookID(relation.relationFineBookId);
		}
		String filePath = null;
		if (localBook2 != null && localBook2.mType != 26) {
			filePath = localBook2.mFile;
		} else if (localBook1 != null && localBook1.mType != 26) {
			filePath = localBook1.mFile;
		}
		if (filePath != null) {
			Activity activity = APP.getCurrActivity();
			if (activity != null) {
				Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
				intent.putExtra("FilePath", filePath);
				// The chapter index is passed on only for chapter-based relations.
				if (relation.isRelationByChapter()) {
					intent.putExtra("gotoChapter", srcChapter);
				}
				activity.startActivity(intent);
			}
		} else {
			if (relation.relationFineBookId != 0) { // 无精装书，打开精装书
				EntranceHelper.openUrl(URL.URL_BOOK_ONLINE_DETAIL + relation.relationFineBookId, "");
			} else { // 精装书也没有， 打开评做书
				openVoiceBook(relation.relationBookId);
			}

		}
	}

	private void openClubPlayer(Relation relation, int srcChapter) {
		Activity activity = APP.getCurrActivity();
		if (activity != null) {
			Intent intent = new Intent(activity, ClubPlayerActivity.class);
			// The player is started for a result, with relationBookId as the album id and playback
			// requested at once.
			intent.putExtra("reqType", 26);
			intent.putExtra("albumId", relation.relationBookId);
			intent.putExtra("isPlay", true);
			activity.startActivityForResult(intent, 8452);
		}
	}

	private void executeSecretKey(ReadSecretKey key) {
		// The key's encStr goes in the dk parameter, and the raw response body is run as a
		// command. Failures are ignored.
		String url = URL.appendURLParam(URL.URL_READ_BOOK + "?dk=" + key.encStr);
		JsonHttpChannel<String> channel = new JsonHttpChannel<String>() {

			@Override
			protected String parseBody(String body) throws JSONException {
				return body;
			}
		};
		channel.setListener(new DefaultJsonListener<String>() {

			@Override
			public void onSuccess(IdeaResponse<String> response) {
				JavascriptAction javascriptAction = new JavascriptAction();
				javascriptAction.do_command(response.body);
			}

			@Override
			public void onFail(int code, String message) {
			}
		});
		channel.getUrlString(url);
	}

	public boolean handleRelation(Relation relation, int type, int srcChapterIndex) {
		if (relation != null && relation.isValid()) {
			// XOR removes the caller's own flag from the relation's type. For example,
			// relationType 3 with type 2 gives 1 and opens the reading book, while with type 1 it
			// gives 2 and opens the player. Any other result, such as 1 with 1 giving 0, returns
			// false.
			switch (relation.relationType ^ type) {
				case TYPE_READ: // 跳阅读
					openRelatedBook(relation, srcChapterIndex);
					return true;

				case TYPE_LISTEN: // 跳听书
					openClubPlayer(relation, srcChapterIndex);
					return true;
			}
		}
		return false;
	}

	public void openVoiceBook(int bookId) {
		String url = URL.URL_VOICE_READ_EBK3;
		url = URL.appendURLParam(url + "&bid=" + bookId);
		final HttpChannel ch = new HttpChannel();
		ch.setOnHttpEventListener(new OnHttpEventListener() {

			@Override
			public void onHttpEvent(AbsHttpChannel httpChannel, int msgType, Object msgObj) {
				// Message type 0 hides the dialog and shows a failure toast. Type 5 carries the
				// response text.
				switch (msgType) {
					case 0:
						APP.hideProgressDialog();
						APP.showToast(R.string.reminder_update_fail);
						break;
					case 5:
						APP.hideProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject((String) msgObj);
							int status = jsonObject.getInt("status");
							jsonObject.optString("msg");
							String command = jsonObject.getString("command");
							// Missing status or command fields throw inside the try and are
							// printed. The command runs only when status is 0.
							if (status == 0) {
								JavascriptAction javascriptAction = new JavascriptAction();
								javascriptAction.do_command(command);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
			}

		});
		// Cancelling the progress dialog cancels the pending request.
		APP.showProgressDialog(APP.getString(R.string.opening_tip), new APP.DialogCancelListener() {

			@Override
			public void onCancel(Object data) {
				ch.cancel();
			}
		}, null);
		url = URL.appendURLParam(url);
		ch.getUrlString(url);
	}

	public void requestReadSecret(int bookId) {
		String url = URL.URL_READ_SECRET + "&bid=" + bookId;
		url = URL.appendURLParam(url);
		JsonHttpChannel<ReadSecretKey> channel = new JsonHttpChannel<ReadSecretKey>() {

			@Override
			protected ReadSecretKey parseBody(String body) throws JSONException {
				JSONObject jsonObject = new JSONObject(body);
				ReadSecretKey key = new ReadSecretKey();
				key.btnText = jsonObject.optString("btnText");
				key.encStr = jsonObject.getString("encStr");
				key.type = jsonObject.optString("type");
				return key;
			}
		};
		channel.setListener(new DefaultJsonListener<ReadSecretKey>() {

			@Override
			public void onSuccess(IdeaResponse<ReadSecretKey> response) {
				executeSecretKey(response.body);
			}

			@Override
			public void onFail(int code, String message) {
			}
		});
		channel.getUrlString(url);
	}

	public void queryRelation(final int bookId, final int relationType, final int fromType,
			final RelationCallback callback) {
		// An unexpired cached relation skips the network entirely, and the callback fires only if
		// that relation is valid.
		final Relation existing = RelationDao.getInstance().query(bookId, relationType);
		if (existing != null && !existing.isExpired()) {
			if (callback != null && existing.isValid()) {
				callback.onRelation(existing);
			}
		} else {
			String url = URL.URL_RELATION + "&bid=" + bookId + "&from=" + fromTypeName(fromType);
			url = URL.appendURLParam(url);
			JsonHttpChannel<Relation> channel = new JsonHttpChannel<Relation>() {

				@Override
				protected Relation parseBody(String body) throws JSONException {
					JSONObject jsonObject = new JSONObject(body);
					Relation relation = new Relation();
					// Reuses the stored row id when one exists, otherwise -1, and stamps the
					// relation with the current time.
					relation.id = existing != null ? existing.id : -1;
					relation.time = System.currentTimeMillis();
					relation.bookId = bookId;
					relation.relationBookId = jsonObject.optInt("relationPzBookId", 0);
					relation.relationFineBookId = jsonObject.optInt("relationJzBookId", 0);
					relation.relationBookType = jsonObject.optInt("relationType", 0);
					relation.relationType = relationType;
					return relation;
				}

			};
			channel.setListener(new DefaultJsonListener<Relation>() {

				@Override
				public void onSuccess(IdeaResponse<Relation> response) {
					if (response.body == null) {
						return;
					}
					// Deleting before inserting replaces the stored record. The new relation is
					// saved even when it is invalid, but only a valid one reaches the callback.
					RelationDao.getInstance().delete(response.body);
					RelationDao.getInstance().insert(response.body);
					if (callback != null && response.body.isValid()) {
						callback.onRelation(response.body);
					}
				}

				@Override
				public void onFail(int code, String message) {
				}
			});
			channel.getUrlString(url);
		}
	}

	/**
	 * Maps 1 to "read" and 2 to "ting"; any other type gives null, which string concatenation puts
	 * into the URL as the text null.
	 */
	private String fromTypeName(int type) {
		switch (type) {
			case TYPE_READ:
				return "read";

			case TYPE_LISTEN:
				return "ting";

			default:
				return null;
		}
	}

	/**
	 * Both call sites pass only relations whose isValid returned true.
	 */
	public interface RelationCallback {
		void onRelation(Relation relation);
	}
}
