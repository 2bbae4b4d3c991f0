/*
 * Parcelable carrying a server answer between components as an int status and a string payload.
 * writeToParcel writes isOk then resData, and the private constructor used by CREATOR reads them
 * back in that same order.
 */
package com.telvinex.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务端应答：isOk 为1表示成功，resData 为应答数据（JSON文本）
 */
public class NetworkRespondData implements Parcelable {
    private int isOk;
    private String resData;

    public NetworkRespondData() {
    }

    private NetworkRespondData(Parcel in) {
        // Order must match writeToParcel exactly; reading the string first would misread the int
        // slot as string data.
        isOk = in.readInt();
        resData = in.readString();
    }

    public void setIsOk(int isOk) {
        this.isOk = isOk;
    }

    public String getResData() {
        return resData;
    }

    public void setResData(String resData) {
        this.resData = resData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isOk);
        dest.writeString(resData);
    }

    public static final Creator<NetworkRespondData> CREATOR = new Creator<NetworkRespondData>() {
        @Override
        public NetworkRespondData createFromParcel(Parcel in) {
            return new NetworkRespondData(in);
        }

        @Override
        public NetworkRespondData[] newArray(int size) {
            return new NetworkRespondData[size];
        }
    };
}
