/*
 * One page of results from getLikedPages, getGroups or getPageLikes: a list of RESTPageInfoRes
 * entries and a RESTUploadedPagingRes paging object. Jackson builds the list from the JSON data
 * array and ignores unknown keys. Parceling writes the list and then paging.
 */
package com.exam.myvids.rest.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class RESTPageRes implements Parcelable {
    private ArrayList<RESTPageInfoRes> data;
    private RESTUploadedPagingRes paging;

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public RESTPageRes createFromParcel(Parcel in) {
            return new RESTPageRes(in);
        }

        public RESTPageRes[] newArray(int size) {
            return new RESTPageRes[size];
        }
    };

    private RESTPageRes(Parcel in) {
        // readArrayList rebuilds each RESTPageInfoRes element with the given class loader and
        // returns null when a null list was written. data can therefore be null after unparceling,
        // just as after parsing a reply without it.
        data = in.readArrayList(RESTPageInfoRes.class.getClassLoader());
        paging = in.readParcelable(RESTUploadedPagingRes.class.getClassLoader());
    }

    public RESTPageRes() {
    }

    public ArrayList<RESTPageInfoRes> getData() {
        return data;
    }

    public RESTUploadedPagingRes getPaging() {
        return paging;
    }

    public void setData(ArrayList<RESTPageInfoRes> data) {
        this.data = data;
    }

    public void setPaging(RESTUploadedPagingRes paging) {
        this.paging = paging;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // written in the format readArrayList expects
        dest.writeList(data);
        dest.writeParcelable(paging, flags);
    }
}
