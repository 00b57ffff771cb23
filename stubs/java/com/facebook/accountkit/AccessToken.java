// Stand-in for Facebook Account Kit (com.facebook.accountkit, a discontinued phone sign-in SDK, not
// rebuilt): a sign-in's token.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels only the token string; Account Kit's token also carries account and application ids.
 */
public final class AccessToken implements Parcelable {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
    }

    public static final Creator<AccessToken> CREATOR = new Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel source) {
            return new AccessToken(source.readString());
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };
}
