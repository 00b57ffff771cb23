// Stand-in for Facebook Account Kit (com.facebook.accountkit, see AccessToken): what the sign-in
// screen returns.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class LoginResult implements Parcelable {
    private final AccessToken accessToken;
    private final String error;
    private final boolean cancelled;

    public LoginResult(AccessToken accessToken, String error, boolean cancelled) {
        this.accessToken = accessToken;
        this.error = error;
        this.cancelled = cancelled;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getError() {
        return error;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(accessToken, flags);
        dest.writeString(error);
        dest.writeInt(cancelled ? 1 : 0);
    }

    public static final Creator<LoginResult> CREATOR = new Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel source) {
            return new LoginResult(source.readParcelable(AccessToken.class.getClassLoader()), source.readString(), source.readInt() == 1);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };
}
