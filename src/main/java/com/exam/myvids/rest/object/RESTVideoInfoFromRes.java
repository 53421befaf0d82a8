/*
 * Holds the poster's id and name. Jackson fills it through the no-argument constructor and the
 * setters, skipping unknown JSON fields. @Keep stops code shrinking from removing it. It also
 * travels as a Parcelable, writing and reading the two strings in the same order.
 */
package com.exam.myvids.rest.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "from" object of a video or feed item: who posted it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class RESTVideoInfoFromRes implements Parcelable {
    private String id;
    private String name;

    /**
     * Raw Creator that rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public RESTVideoInfoFromRes createFromParcel(Parcel in) {
            return new RESTVideoInfoFromRes(in);
        }

        public RESTVideoInfoFromRes[] newArray(int size) {
            return new RESTVideoInfoFromRes[size];
        }
    };

    /**
     * Must read in the order writeToParcel writes: id, then name.
     */
    private RESTVideoInfoFromRes(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    /**
     * Needed by Jackson to create instances before calling the setters.
     */
    public RESTVideoInfoFromRes() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

}
