/*
 * Holds one page of an uploaded-video list response: a list of RESTVideoInfoRes entries in data
 * and a paging object carrying the cursors. Jackson builds it through the no-argument constructor
 * and the setters, and skips unknown properties. The Parcel constructor rebuilds it and
 * writeToParcel writes it, and both must keep the same field order: data first, then paging.
 */
package com.exam.myvids.rest.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Uploaded list entity response
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class RESTUploadedRes implements Parcelable {
    private ArrayList<RESTVideoInfoRes> data;
    private RESTUploadedPagingRes paging;

    public RESTUploadedRes() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the data
     */
    public ArrayList<RESTVideoInfoRes> getData() {
        return data;
    }

    /**
     * @return the paging
     */
    public RESTUploadedPagingRes getPaging() {
        return paging;
    }

    /**
     * @param data the data to set
     */
    public void setData(ArrayList<RESTVideoInfoRes> data) {
        this.data = data;
    }

    /**
     * @param paging the paging to set
     */
    public void setPaging(RESTUploadedPagingRes paging) {
        this.paging = paging;
    }

    private RESTUploadedRes(Parcel in) {
        // The RESTVideoInfoRes class loader lets readArrayList recreate the Parcelable elements
        // that writeList stored.
        data = in.readArrayList(RESTVideoInfoRes.class.getClassLoader());
        this.paging = in.readParcelable(RESTUploadedPagingRes.class.getClassLoader());
    }

    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new RESTUploadedRes(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new RESTUploadedRes[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element with its type so readArrayList can rebuild the list; a
        // null list comes back as null.
        dest.writeList(data);
        dest.writeParcelable(paging, flags);
    }
}
