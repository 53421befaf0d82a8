/*
 * Holds the paging part of a JSON list response, a single cursors object, and can be passed
 * between Android components as a Parcelable. Jackson fills it through the no-argument constructor
 * and setCursors, and skips unknown JSON properties. @Keep stops code shrinking from removing the
 * class.
 */
package com.exam.myvids.rest.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class RESTUploadedPagingRes implements Parcelable {
    private RESTUploadedPagingCursorRes cursors;

    public RESTUploadedPagingRes() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the cursors
     */
    public RESTUploadedPagingCursorRes getCursors() {
        return cursors;
    }

    /**
     * @param cursors the cursors to set
     */
    public void setCursors(RESTUploadedPagingCursorRes cursors) {
        this.cursors = cursors;
    }

    private RESTUploadedPagingRes(Parcel in) {
        // Must read the fields in the same order that writeToParcel writes them; here that is just
        // the one nested Parcelable, cursors.
        this.cursors = in.readParcelable(RESTUploadedPagingCursorRes.class.getClassLoader());
    }

    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new RESTUploadedPagingRes(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new RESTUploadedPagingRes[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null cursors is written as a null Parcelable, and the Parcel constructor reads it back
        // as null.
        dest.writeParcelable(cursors, flags);
    }
}
