// Stand-in for Google Play services sign-in (com.google.android.gms; the code calls it together
// with Plus, which is not served). Play services are taken to be missing on this
// device, so sign-in and the credential picker never succeed. A saved credential.
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Credential implements Parcelable {
    public final String id;
    public final String password;
    public final List<String> idTokens;

    public Credential(String id, String password, List<String> idTokens) {
        this.id = id;
        this.password = password;
        this.idTokens = idTokens == null ? new ArrayList<>() : idTokens;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(password);
        dest.writeStringList(idTokens);
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel source) {
            String id = source.readString();
            String password = source.readString();
            List<String> tokens = new ArrayList<>();
            source.readStringList(tokens);
            return new Credential(id, password, tokens);
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };
}
