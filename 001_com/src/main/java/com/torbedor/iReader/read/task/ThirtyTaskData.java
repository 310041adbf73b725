package com.torbedor.iReader.read.task;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The new user's thirty-day reading task: the amount (and monthly amount) it pays out, its page
 * url, how far the user is (days) and its state. status: 0 running, 1 reward claimable,
 * 2 rewarded, 3 finished. showType 1 is the new-user version of the task.
 */
public class ThirtyTaskData implements Parcelable {
    /**
     * isRewarded and isFinished each test one value. A claimable task (1) is neither.
     */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_CLAIMABLE = 1;
    public static final int STATUS_REWARDED = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int SHOW_TYPE_NEW_USER = 1;

    public float amount;
    public float monthAmount;
    public String url;
    public int status;
    public int chapterEndShowLimit;
    public int days;
    public int showType;
    public int withdrawType;
    public int chapterEndDayReadTime;

    /**
     * Only showType 1 counts. Any other value, including 0 when unset, does not.
     */
    public boolean isNewUser() {
        return showType == SHOW_TYPE_NEW_USER;
    }

    public boolean isRewarded() {
        return status == STATUS_REWARDED;
    }

    public boolean isFinished() {
        return status == STATUS_FINISHED;
    }

    @Override
    public String toString() {
        // Leaves out title, desc and progress, although they are parceled.
        return "ThirtyTaskData{amount=" + amount + ", monthAmount=" + monthAmount + ", url=" + url
                + ", status=" + status + ", days=" + days + ", showType=" + showType
                + ", withdrawType=" + withdrawType + ", chapterEndShowLimit=" + chapterEndShowLimit
                + ", chapterEndDayReadTime=" + chapterEndDayReadTime + "}";
    }

    /** Title and description of the chapter-end card. */
    public String title;
    public String desc;
    /** Days done of the task (progress towards {@link #days}). */
    public int progress;

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public ThirtyTaskData() {
    }

    /** Handed to the shelf's cash dialog in an intent. */
    protected ThirtyTaskData(Parcel in) {
        amount = in.readFloat();
        monthAmount = in.readFloat();
        url = in.readString();
        status = in.readInt();
        chapterEndShowLimit = in.readInt();
        days = in.readInt();
        showType = in.readInt();
        withdrawType = in.readInt();
        chapterEndDayReadTime = in.readInt();
        title = in.readString();
        desc = in.readString();
        progress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeFloat(amount);
        dest.writeFloat(monthAmount);
        dest.writeString(url);
        dest.writeInt(status);
        dest.writeInt(chapterEndShowLimit);
        dest.writeInt(days);
        dest.writeInt(showType);
        dest.writeInt(withdrawType);
        dest.writeInt(chapterEndDayReadTime);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeInt(progress);
    }

    @Override
    public int describeContents() {
        // 0, since no file descriptors are written.
        return 0;
    }

    /**
     * Android rebuilds the object from the intent through this public static CREATOR field, so its
     * name must stay.
     */
    public static final Creator<ThirtyTaskData> CREATOR = new Creator<ThirtyTaskData>() {
        @Override
        public ThirtyTaskData createFromParcel(Parcel in) {
            return new ThirtyTaskData(in);
        }

        @Override
        public ThirtyTaskData[] newArray(int size) {
            return new ThirtyTaskData[size];
        }
    };
}
