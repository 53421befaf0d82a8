/*
 * Holds the previous and next strings of a timeline reply's paging block, as nested in
 * RESTTimelineRes. Both stay null when the JSON omits them, and they are parceled as two strings,
 * previous first.
 */
package com.exam.myvids.rest.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class RESTTimelinePagingRes implements Parcelable {
    private String previous;
    private String next;

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public RESTTimelinePagingRes createFromParcel(Parcel in) {
            return new RESTTimelinePagingRes(in);
        }

        public RESTTimelinePagingRes[] newArray(int size) {
            return new RESTTimelinePagingRes[size];
        }
    };

    /**
     * Must read previous and then next, the order writeToParcel uses. Both are strings, so a swap
     * would not fail; it would silently exchange the two values.
     */
    private RESTTimelinePagingRes(Parcel in) {
        previous = in.readString();
        next = in.readString();
    }

    public RESTTimelinePagingRes() {
    }

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(previous);
        dest.writeString(next);
    }

}
