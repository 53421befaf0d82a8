/*
 * Describes one entry in a RESTPageRes list: name, category, id and created_time, plus nested
 * picture and cover objects. Jackson populates it through the setters and ignores unknown keys.
 * The Parcelable form writes the four strings and then the two nested objects. created_time is
 * kept as the raw string from the JSON, with no date parsing.
 */
package com.exam.myvids.rest.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class RESTPageInfoRes implements Parcelable {
    private String name;
    private String category;
    private String id;
    private String created_time;
    private RESTAvatarRes picture;
    private RESTCoverRes cover;

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public RESTPageInfoRes createFromParcel(Parcel in) {
            return new RESTPageInfoRes(in);
        }

        public RESTPageInfoRes[] newArray(int size) {
            return new RESTPageInfoRes[size];
        }
    };

    /**
     * Reads name, category, id, created_time, then picture and cover, exactly as writeToParcel
     * writes them. All four leading values are strings, so swapping any two would not fail; it
     * would quietly put values in the wrong fields.
     */
    private RESTPageInfoRes(Parcel in) {
        name = in.readString();
        category = in.readString();
        id = in.readString();

        created_time = in.readString();

        // Both nested objects may be null, since writeParcelable accepts null and readParcelable
        // returns it.
        picture = in.readParcelable(RESTAvatarRes.class.getClassLoader());
        cover = in.readParcelable(RESTCoverRes.class.getClassLoader());

    }

    public RESTPageInfoRes() {
    }

    public String getCategory() {
        return category;
    }

    public RESTCoverRes getCover() {
        return cover;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public RESTAvatarRes getPicture() {
        return picture;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCover(RESTCoverRes cover) {
        this.cover = cover;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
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
        // Any field added or moved here must be mirrored in the Parcel constructor, because a
        // Parcel stores values by position, not by name.
        dest.writeString(name);
        dest.writeString(category);
        dest.writeString(id);

        dest.writeString(created_time);

        dest.writeParcelable(picture, flags);
        dest.writeParcelable(cover, flags);
    }
}
