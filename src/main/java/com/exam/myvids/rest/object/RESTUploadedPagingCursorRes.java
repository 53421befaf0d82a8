/*
 * Holds the before and after cursor strings of a paging block, filled by Jackson from JSON keys of
 * the same names and parceled as two strings. Either one stays null when the reply leaves it out.
 */
package com.exam.myvids.rest.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class RESTUploadedPagingCursorRes implements Parcelable {
    private String before;
    private String after;

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public RESTUploadedPagingCursorRes createFromParcel(Parcel in) {
            return new RESTUploadedPagingCursorRes(in);
        }

        public RESTUploadedPagingCursorRes[] newArray(int size) {
            return new RESTUploadedPagingCursorRes[size];
        }
    };

    /**
     * Must read before and then after, the order writeToParcel uses. Both are strings, so swapping
     * them would not fail; it would exchange the two cursors.
     */
    private RESTUploadedPagingCursorRes(Parcel in) {
        before = in.readString();
        after = in.readString();
    }

    public RESTUploadedPagingCursorRes() {
    }

    public String getAfter() {
        return after;
    }

    public String getBefore() {
        return before;
    }


    public void setAfter(String after) {
        this.after = after;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(before);
        dest.writeString(after);
    }

}
