/*
 * Holds the data block inside a picture, a silhouette flag and an image url, filled by Jackson and
 * carried as a Parcelable.
 */
package com.exam.myvids.rest.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class RESTAvatarDataRes implements Parcelable {
    private boolean is_silhouette;
    private String url;

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public RESTAvatarDataRes createFromParcel(Parcel in) {
            return new RESTAvatarDataRes(in);
        }

        public RESTAvatarDataRes[] newArray(int size) {
            return new RESTAvatarDataRes[size];
        }
    };

    private RESTAvatarDataRes(Parcel in) {
        // The flag travels as an int: writeToParcel stores 1 for true and 0 for false, and any
        // nonzero value reads back as true.
        is_silhouette = in.readInt() != 0;
        // Read after the flag to match the write order; a null url written with writeString comes
        // back as null.
        url = in.readString();
    }

    public RESTAvatarDataRes() {
    }

    public String getUrl() {
        return url;
    }

    public boolean is_silhouette() {
        return is_silhouette;
    }

    public void setIs_silhouette(boolean is_silhouette) {
        this.is_silhouette = is_silhouette;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(is_silhouette ? 1 : 0);
        dest.writeString(url);
    }

}
