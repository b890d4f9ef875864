// Stand-in for Play services SafetyNet AttestationData (not in the served safetynet AAR): a Parcelable holding the attestation result.
package com.google.android.gms.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

public class AttestationData implements Parcelable {
    private final String jwsResult;

    public AttestationData(String jwsResult) {
        this.jwsResult = jwsResult;
    }

    public String getJwsResult() {
        return jwsResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a bare string; the Play services class writes a SafeParcelable field-tagged
        // layout instead.
        dest.writeString(jwsResult);
    }

    public static final Parcelable.Creator<AttestationData> CREATOR = new Parcelable.Creator<AttestationData>() {
        @Override
        public AttestationData createFromParcel(Parcel in) {
            return new AttestationData(in.readString());
        }

        @Override
        public AttestationData[] newArray(int size) {
            return new AttestationData[size];
        }
    };
}
