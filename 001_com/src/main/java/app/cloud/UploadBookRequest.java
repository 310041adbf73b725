/*
 * Uploads one note for one book to the cloud: either a highlight, written by hand as JSON, or a
 * PercentIdeaBean, taken from its own JSON. execute nests the book's base data and the note inside
 * a books array alongside the usr and rgt fields, encodes the whole text with ApkUtil and posts
 * it. The reply's code decides between showing the submit result through EditorSubmitManager and a
 * toast with the server's msg. noteBook and ideaBean are set in the constructor and only read
 * afterwards.
 */
package app.cloud;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import app.ads.EditorSubmitManager;

import java.math.BigDecimal;

import org.json.JSONObject;

public class UploadBookRequest extends NoteSyncTask {
	private NoteBook noteBook;
	private LocalIdeaBean ideaBean;
	private String deviceName;

	public UploadBookRequest(NoteBook noteBook, LocalIdeaBean ideaBean, String userId, String imei, String key,
			String deviceName) {
		super(null, userId, imei, key, deviceName);
		this.ideaBean = ideaBean;
		this.noteBook = noteBook;
	}

	/**
	 * Uses JSONObject.put, so the library escapes the values and a put with a null value leaves
	 * that key out; an exception stops the filling and returns what was added so far.
	 */
	private String buildBookBaseJson() {
		JSONObject jsonBookBase = new JSONObject();
		try {

			jsonBookBase.put("name", noteBook.mBookName);
			jsonBookBase.put("type", noteBook.mBookType);
			jsonBookBase.put("readpostion", noteBook.mReadpostion);
			jsonBookBase.put("readpercent", noteBook.mReadpercent);
			jsonBookBase.put("bookid", noteBook.mUnique);
			jsonBookBase.put("updatetime", noteBook.mLastUpdateTime);
			jsonBookBase.put("marknum", noteBook.mMarknums);
			jsonBookBase.put("notenum", noteBook.mNotenums);
			jsonBookBase.put("noteScaleNum", noteBook.mScaleNotenums);
			jsonBookBase.put("deviceName", deviceName);

		} catch (Exception ex) {
		}
		return jsonBookBase.toString();
	}

	/**
	 * JSONObject.quote escapes the text and wraps it in quotes, which are cut off here so the
	 * caller can add its own; for a"b, quote gives "a\"b" and this returns a\"b.
	 */
	private static String escapeJson(String s) {
		String quoted = JSONObject.quote(s);
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Builds one highlight note by concatenation. ideaBean must be a BookHighLight, since the
	 * casts throw otherwise. Summary and remark are JSON-escaped.
	 */
	private String buildHighlightJson() {
		// One timestamp serves both style and marktime, so the two fields always hold the same
		// value.
		long datetime = System.currentTimeMillis();
		StringBuilder builder = new StringBuilder();
		builder.append('{');

		builder.append("\"");
		builder.append("uniquecheck");
		builder.append("\"");
		builder.append(":");
		builder.append("\"");
		builder.append(((BookHighLight) ideaBean).getUnique());
		builder.append("\",");

		builder.append("\"");
		builder.append("style");
		builder.append("\"");
		builder.append(":");
		builder.append(datetime);
		builder.append(",");

		builder.append("\"");
		builder.append("color");
		builder.append("\"");
		builder.append(":");
		builder.append(((BookHighLight) ideaBean).color);
		builder.append(",");

		builder.append("\"");
		builder.append("summary");
		builder.append("\"");
		builder.append(":");
		builder.append("\"");
		// A null or empty summary is written as an empty string.
		if (StringUtil.isEmpty(ideaBean.summary)) {
			builder.append("");
		} else {
			builder.append(escapeJson(ideaBean.summary));
		}
		builder.append("\",");

		// A null remark is replaced by a fixed literal string; an empty remark is still escaped
		// and sent as an empty string.
		if (ideaBean.remark != null) {
			builder.append("\"");
			builder.append("remark");
			builder.append("\"");
			builder.append(":");
			builder.append("\"");
			builder.append(escapeJson(ideaBean.remark));
			builder.append("\",");
		} else {
			builder.append("\"");
			builder.append("remark");
			builder.append("\"");
			builder.append(":");
			builder.append("\"");
			builder.append("1234@5678&0000");
			builder.append("\",");
		}

		// positionstart and positionend are written as JSON strings, while positionstartl,
		// positionendl, chapterId and paragraphId below are bare values.
		builder.append("\"");
		builder.append("positionstart");
		builder.append("\"");
		builder.append(":");
		builder.append("\"");
		builder.append(ideaBean.positionS);
		builder.append("\",");

		builder.append("\"");
		builder.append("notesType");
		builder.append("\"");
		builder.append(":");
		builder.append("\"");
		builder.append(((BookHighLight) ideaBean).mIdea.noteType);
		builder.append("\",");

		builder.append("\"");
		builder.append("positionend");
		builder.append("\"");
		builder.append(":");
		builder.append("\"");
		builder.append(ideaBean.positionE);
		builder.append("\",");
		// positionsl和positionel
		builder.append("\"");
		builder.append("positionstartl");
		builder.append("\"");
		builder.append(":");
		builder.append(((BookHighLight) ideaBean).positionSL);
		builder.append(",");

		builder.append("\"");
		builder.append("positionendl");
		builder.append("\"");
		builder.append(":");
		builder.append(((BookHighLight) ideaBean).positionEL);
		builder.append(",");
		// chapterName
		builder.append("\"");
		builder.append("chaptername");
		builder.append("\"");
		builder.append(":");
		builder.append("\"");
		builder.append(((BookHighLight) ideaBean).getChapterName());
		builder.append("\"");
		builder.append(",");
		// chapterId
		builder.append("\"");
		builder.append("chapterId");
		builder.append("\"");
		builder.append(":");
		builder.append(ideaBean.getChapterId());
		builder.append(",");
		// paragraphId
		builder.append("\"");
		builder.append("paragraphId");
		builder.append("\"");
		builder.append(":");
		BigDecimal bigDecimal = new BigDecimal(((BookHighLight) ideaBean).getParagraphId());
		builder.append(bigDecimal.toString());
		builder.append(",");

		builder.append("\"");
		builder.append("marktime");
		builder.append("\"");
		builder.append(":");
		builder.append(datetime);
		builder.append('}');
		return builder.toString();
	}

	/**
	 * Builds {"bookbase":{...},"bookmarks":[],"booknotes":[...]} for a highlight, or the same with
	 * "bookScaleNotes" for a PercentIdeaBean; bookmarks is always an empty array, and
	 * BookHighLight is tested first, so an object matching both types is sent as a highlight.
	 */
	@Override
	protected void execute() {
		StringBuilder builder = new StringBuilder();
		builder.append('{');
		builder.append("\"");
		builder.append("bookbase");
		builder.append("\"");
		builder.append(":");
		builder.append(buildBookBaseJson());
		builder.append(",");

		builder.append("\"");
		builder.append("bookmarks");
		builder.append("\"");
		builder.append(":");
		builder.append('[');
		builder.append(']');
		builder.append(",");

		// 上传笔记
		if (ideaBean instanceof BookHighLight) {
			builder.append("\"");
			builder.append("booknotes");
			builder.append("\"");
			builder.append(":");
			builder.append('[');
			builder.append(buildHighlightJson());
			builder.append(']');
			builder.append('}');
		} else if (ideaBean instanceof PercentIdeaBean) {
			PercentIdeaBean mIdeaBean = (PercentIdeaBean) ideaBean;
			builder.append("\"");
			builder.append("bookScaleNotes");
			builder.append("\"");
			builder.append(":");
			builder.append('[');
			builder.append(mIdeaBean.getJSONObject().toString());
			builder.append(']');
			builder.append('}');
		}

		try {
			// The outer body is {"usr":"<url>","rgt":"<token>","books":[<book>]}, so exactly one
			// book object is sent per request.
			String bookReq = builder.toString();
			StringBuilder builder2 = new StringBuilder();
			builder2.append('{');
			builder2.append("\"");
			builder2.append("usr");
			builder2.append("\"");
			builder2.append(":");
			builder2.append("\"");
			builder2.append(this.url);
			builder2.append("\",");

			builder2.append("\"");
			builder2.append("rgt");
			builder2.append("\"");
			builder2.append(":");
			builder2.append("\"");
			builder2.append(token);
			builder2.append("\",");

			builder2.append("\"");
			builder2.append("books");
			builder2.append("\"");
			builder2.append(":");
			builder2.append('[');
			builder2.append(bookReq);
			builder2.append("]");
			builder2.append('}');

			byte[] bytes = builder2.toString().getBytes("UTF-8");
			byte[] data = ApkUtil.encode(bytes);
			// The listener is registered before getUrlByteArray sends the request; only state 6 is
			// handled, so a failed request reaches no callback and shows nothing.
			channel.setOnHttpEventListener(new OnHttpEventListener() {

				@Override
				public void onHttpEvent(AbsHttpChannel channel, int netState, Object data) {
					// 6 表示收到返回数据
					switch (netState) {
					case 6:
						try {
							byte[] bytes = (byte[]) data;
							// The reply is parsed as UTF-8 JSON from the received bytes and judged
							// by its code field, not by the status field the other requests read.
							String res = new String(bytes,"UTF-8");
							JSONObject jsonObj = new JSONObject(res);
							String code = jsonObj.optString("code", "");
							String msg = jsonObj.optString("msg", "");
							// Code "0" shows the submit result; any other code, including a
							// missing one read as "", toasts msg, which may be empty.
							if ("0".equals(code)) {
								EditorSubmitManager.getInstance().showSubmitResult();
							} else {
								APP.showToast(msg);
							}
						} catch (Exception e) {
							// A reply that is not valid JSON is only logged.
							LOG.e(e);
						}
						break;
					default:
						break;
					}
				}
			});
			channel.getUrlByteArray(this.data, data);
		} catch (Exception ex) {

		}
	}

}
