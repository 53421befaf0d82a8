/*
 * Holds the picture and cover objects of the me response that FacebookGraphClient.getAvatarCover
 * parses, and can be passed between Android components as a Parcelable. Jackson fills it through
 * the public no-argument constructor and setters, skipping unknown JSON keys. Parceling writes
 * picture and then cover.
 */
package com.exam.myvids.rest.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class RESTAvatarCoverRes implements Parcelable {
    private RESTAvatarRes picture;
    private RESTCoverRes cover;

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public RESTAvatarCoverRes createFromParcel(Parcel in) {
            return new RESTAvatarCoverRes(in);
        }

        public RESTAvatarCoverRes[] newArray(int size) {
            return new RESTAvatarCoverRes[size];
        }
    };

    /**
     * Must read in exactly the order writeToParcel writes. Each nested object is rebuilt with its
     * own class's class loader, and a null written by writeParcelable comes back as null.
     */
    private RESTAvatarCoverRes(Parcel in) {
        picture = in.readParcelable(RESTAvatarRes.class.getClassLoader());
        cover = in.readParcelable(RESTCoverRes.class.getClassLoader());
    }

    public RESTAvatarCoverRes() {
    }

    public RESTCoverRes getCover() {
        return cover;
    }

    public RESTAvatarRes getPicture() {
        return picture;
    }

    public void setCover(RESTCoverRes cover) {
        this.cover = cover;
    }

    public void setPicture(RESTAvatarRes picture) {
        this.picture = picture;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(picture, flags);
        dest.writeParcelable(cover, flags);
    }
}
