/*
 * Collects what an editor parse yields (text content, inserted books and pictures, and a custom
 * draft string) and can be passed as a Parcelable. addBook and addImg fill the two lists lazily,
 * getBooksFormated and getImgsFormated then join them into comma-separated strings, and
 * writeToParcel and the Parcel constructor mirror each other field by field.
 */
package com.torbedor.iReader.ui.view.widget.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.editor.span.BookInsertSource;
import app.editor.span.EditorImageSpan;

/**
 * @description: 相关内容信息
 */
public class ParserResultInfo implements Parcelable {

	public String content = "";
	public StringBuilder contentBuilder = new StringBuilder();
	/**
	 * Stays null until the first accepted add, so readers must null-check; the two format methods
	 * already do.
	 */
	public List<BookInsertInfo> bookList = null;
	public List<ImgInsertInfo> picList = null;
	/**
	 * 草稿的自定義信息
	 */
	public String draftExt;

	public ParserResultInfo () {

	}

	/**
	 * Accepts only a source whose insert info has a bookId above 0, returning the list size after
	 * adding (1 for the first book) or -1 when rejected.
	 */
	public int addBook (BookInsertSource info) {
		if (info != null && info.getInsertInfo() != null && info.getInsertInfo().bookId > 0) {
			if (bookList == null) {
				bookList = new ArrayList<>();
			}
			bookList.add(info.getInsertInfo());
			return bookList.size();
		}
		return -1;
	}

	/**
	 * Unlike addBook there is no id check: any span with non-null image info is added, returning
	 * the new size or -1.
	 */
	public int addImg (EditorImageSpan info) {
		if (info != null && info.getImgInsertInfo() != null) {
			if (picList == null) {
				picList = new ArrayList<>();
			}
			picList.add(info.getImgInsertInfo());
			return picList.size();
		}
		return -1;
	}

	/**
	 * @return : B2101001,B2101002
	 */
	public String getBooksFormated () {
		String bookIdStr = "";
		if (bookList != null && bookList.size() > 0) {
			StringBuilder sb = new StringBuilder();
			// Each id gets a "B" prefix and a comma before all but the first, so ids 2101001 and
			// 2101002 give "B2101001,B2101002"; a null or empty list gives "".
			for (BookInsertInfo item : bookList) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append("B").append(item.bookId);
			}
			bookIdStr = sb.toString();
		}
		return bookIdStr;
	}

	/**
	 * @return : 所有图片的存储url，以逗号分隔
	 */

	public String getImgsFormated () {
		String imgUrl = "";
		if (picList != null && picList.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (ImgInsertInfo item : picList) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				// Joins only the storage URLs, not the display ones, in insertion order.
				sb.append(item.saveImgurl);
			}
			imgUrl = sb.toString();
		}
		return imgUrl;
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		dest.writeString(this.content);
		// The builder goes through Java serialization and is read back with a cast in the
		// constructor.
		dest.writeSerializable(this.contentBuilder);
		// A null list is written as a null marker, and createTypedArrayList then restores it as
		// null rather than as an empty list.
		dest.writeTypedList(this.bookList);
		dest.writeTypedList(this.picList);
		dest.writeString(this.draftExt);
	}

	protected ParserResultInfo (Parcel in) {
		this.content = in.readString();
		this.contentBuilder = (StringBuilder) in.readSerializable();
		this.bookList = in.createTypedArrayList(BookInsertInfo.CREATOR);
		this.picList = in.createTypedArrayList(ImgInsertInfo.CREATOR);
		this.draftExt = in.readString();
	}

	public static final Creator<ParserResultInfo> CREATOR = new Creator<ParserResultInfo>() {
		@Override
		public ParserResultInfo createFromParcel (Parcel source) {
			return new ParserResultInfo(source);
		}

		@Override
		public ParserResultInfo[] newArray (int size) {
			return new ParserResultInfo[size];
		}
	};
}
