/*
 * Parcelable wrapper for a single saved page URL. It has no public constructor, so instances only
 * come from CREATOR rebuilding one from a Parcel, and savedUrl is then fixed for the object's
 * life.
 */
package com.telvinex.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 离线前保存的页面地址，恢复网络后重新显示
 */
public class SavedNetData implements Parcelable {
    private final String savedUrl;

    private SavedNetData(Parcel in) {
        savedUrl = in.readString();
    }

    public String getSavedUrl() {
        return savedUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(savedUrl);
    }

    public static final Creator<SavedNetData> CREATOR = new Creator<SavedNetData>() {
        @Override
        public SavedNetData createFromParcel(Parcel in) {
            return new SavedNetData(in);
        }

        @Override
        public SavedNetData[] newArray(int size) {
            return new SavedNetData[size];
        }
    };
}
