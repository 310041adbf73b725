/*
 * Holds one inserted picture's display and storage URLs, pixel size, local path and circle id, and
 * lets it travel between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the six fields in the same order, and CREATOR is what the framework calls to
 * rebuild the object.
 */
package com.torbedor.iReader.ui.view.widget.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbedor.iReader.tools.StringUtil;

/**
 * @description: 用于记录图片的元信息
 */
public class ImgInsertInfo implements Parcelable {

	public String showImgurl; // 图片的展示URL
	public String saveImgurl; // 图片的存储URL
	public int width; // 图片宽度
	public int height; // 图片高度
	public String mLocalPath; // 图片本地路径
	public String mCircleId; // 圈子ID

	public ImgInsertInfo () {

	}

	/**
	 * 判断是否已经存在url值
	 *
	 * @return true表示showImgurl与saveImgurl同时存在，否则为false
	 */
	public boolean hasImageUrls () {
		// Both URLs must be non-empty for true; a picture with only a local path, or with just one
		// of the two URLs, gives false.
		return !StringUtil.isEmpty(showImgurl) && !StringUtil.isEmpty(saveImgurl);
	}


	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor exactly; reordering
		// or adding a field on only one side shifts every value after it.
		dest.writeString(this.showImgurl);
		dest.writeString(this.saveImgurl);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
		dest.writeString(this.mLocalPath);
		dest.writeString(this.mCircleId);
	}

	protected ImgInsertInfo (Parcel in) {
		this.showImgurl = in.readString();
		this.saveImgurl = in.readString();
		this.width = in.readInt();
		this.height = in.readInt();
		this.mLocalPath = in.readString();
		this.mCircleId = in.readString();
	}

	public static final Creator<ImgInsertInfo> CREATOR = new Creator<ImgInsertInfo>() {
		@Override
		public ImgInsertInfo createFromParcel (Parcel source) {
			return new ImgInsertInfo(source);
		}

		@Override
		public ImgInsertInfo[] newArray (int size) {
			return new ImgInsertInfo[size];
		}
	};
}
