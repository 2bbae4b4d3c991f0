/*
 * Parcelable holder for one connection-requirement string: writeToParcel writes it, and the
 * private Parcel constructor, reached through CREATOR, reads it back. The field may stay null,
 * since nothing here requires it to be set.
 */
package com.telvinex.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 传给离线页的连接要求（如 "networkmust"：需要重新请求服务端配置）
 */
public class AppConnData implements Parcelable {
    private String appCon;

    public AppConnData() {
    }

    private AppConnData(Parcel in) {
        // Reads must follow the order of writeToParcel; with a single string that is just this one
        // call.
        appCon = in.readString();
    }

    public void setAppCon(String appCon) {
        this.appCon = appCon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appCon);
    }

    public static final Creator<AppConnData> CREATOR = new Creator<AppConnData>() {
        @Override
        public AppConnData createFromParcel(Parcel in) {
            return new AppConnData(in);
        }

        @Override
        public AppConnData[] newArray(int size) {
            return new AppConnData[size];
        }
    };
}
