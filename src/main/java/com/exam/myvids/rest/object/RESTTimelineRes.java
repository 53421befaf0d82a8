/*
 * Result type of getFeed and getTimelinePage: a list of RESTVideoInfoRes entries under data and a
 * RESTTimelinePagingRes under paging. Jackson fills both through the setters and skips unknown
 * keys. The Parcelable form carries the list and then the paging object.
 */
package com.exam.myvids.rest.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class RESTTimelineRes implements Parcelable {
    private ArrayList<RESTVideoInfoRes> data;
    private RESTTimelinePagingRes paging;

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public RESTTimelineRes createFromParcel(Parcel in) {
            return new RESTTimelineRes(in);
        }

        public RESTTimelineRes[] newArray(int size) {
            return new RESTTimelineRes[size];
        }
    };

    private RESTTimelineRes(Parcel in) {
        // Each list element is recreated using RESTVideoInfoRes's class loader. A list written as
        // null comes back as null, so callers of getData must allow for that after unparceling.
        data = in.readArrayList(RESTVideoInfoRes.class.getClassLoader());
        paging = in.readParcelable(RESTTimelinePagingRes.class.getClassLoader());
    }

    public RESTTimelineRes() {
    }

    public ArrayList<RESTVideoInfoRes> getData() {
        return data;
    }

    public RESTTimelinePagingRes getPaging() {
        return paging;
    }

    public void setData(ArrayList<RESTVideoInfoRes> data) {
        this.data = data;
    }

    public void setPaging(RESTTimelinePagingRes paging) {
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
