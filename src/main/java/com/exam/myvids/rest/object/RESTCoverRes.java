/*
 * Holds the source string of a cover object and parcels it as that single string.
 */
package com.exam.myvids.rest.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class RESTCoverRes implements Parcelable {
    private String source;

    /**
     * Android finds this public static field by the name CREATOR when rebuilding instances from a
     * Parcel; newArray supplies typed arrays of the requested size.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public RESTCoverRes createFromParcel(Parcel in) {
            return new RESTCoverRes(in);
        }

        public RESTCoverRes[] newArray(int size) {
            return new RESTCoverRes[size];
        }
    };

    private RESTCoverRes(Parcel in) {
        source = in.readString();
    }

    /**
     * Jackson uses this no-argument constructor to create an instance before calling setSource.
     */
    public RESTCoverRes() {
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
    }

}
