/*
 * Holds an API error code and message as a Parcelable. The Parcel constructor reads code and then
 * message, the order writeToParcel writes them. Only code has a getter.
 */
package jp.co.galrevik.vmapp.api.model.general;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * APIが result 0 以外を返したときの理由。code は "101" のような文字列。
 */
public class Reason implements Parcelable {

    private String code;
    private String message;

    /**
     * Leaves both fields null.
     */
    public Reason() {
    }

    protected Reason(Parcel in) {
        code = in.readString();
        message = in.readString();
    }

    public static final Creator<Reason> CREATOR = new Creator<Reason>() {
        @Override
        public Reason createFromParcel(Parcel in) {
            return new Reason(in);
        }

        @Override
        public Reason[] newArray(int size) {
            return new Reason[size];
        }
    };

    public String getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as null and read back as null.
        dest.writeString(code);
        dest.writeString(message);
    }
}
