package com.exam.myvids.rest.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * List video information response
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class RESTVideoInfoRes implements Parcelable {
    private String id;
    private String picture;
    private String created_time;
    private String description;
    private String source;
    private String name;
    private String type;
    private RESTVideoInfoFromRes from;
    private String story;
    private float length;
    private String updated_time;

    public RESTVideoInfoRes() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the picture
     */
    public String getPicture() {
        return picture;
    }

    /**
     * @return the created_time
     */
    public String getCreated_time() {
        return created_time;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the from
     */
    public RESTVideoInfoFromRes getFrom() {
        return from;
    }

    /**
     * @return the story
     */
    public String getStory() {
        return story;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param picture the picture to set
     */
    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * @param created_time the created_time to set
     */
    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param source the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param from the from to set
     */
    public void setFrom(RESTVideoInfoFromRes from) {
        this.from = from;
    }

    /**
     * @param story the story to set
     */
    public void setStory(String story) {
        this.story = story;
    }

    /**
     * Eleven values are read in the same order writeToParcel writes them. Adding a field means
     * inserting it at the same position on both sides, or all following values shift.
     */
    private RESTVideoInfoRes(Parcel in) {
        id = in.readString();
        picture = in.readString();
        created_time = in.readString();
        description = in.readString();
        source = in.readString();
        name = in.readString();
        type = in.readString();
        // The nested object sits between type and story in the stream, so its position is fixed
        // like the strings around it.
        from = in.readParcelable(RESTVideoInfoFromRes.class.getClassLoader());
        story = in.readString();
        // length is a primitive float, so it never comes back null; absent from JSON it stays 0.
        length = in.readFloat();
        updated_time = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new RESTVideoInfoRes(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new RESTVideoInfoRes[size];
        }
    };

    /**
     * @return the length
     */
    public float getLength() {
        return length;
    }

    /**
     * @param length the length to set
     */
    public void setLength(float length) {
        this.length = length;
    }

    /**
     * @return the updated_time
     */
    public String getUpdated_time() {
        return updated_time;
    }

    /**
     * @param updated_time the updated_time to set
     */
    public void setUpdated_time(String updated_time) {
        this.updated_time = updated_time;
    }

    /**
     * Excluded from JSON so serializing this object does not emit a "title" key.
     */
    @JsonIgnore
    public String getTitle() {
        String title = getStory();
        if (TextUtils.isEmpty(title)) {
            title = getDescription();
        }
        if (TextUtils.isEmpty(title)) {
            title = getName();
        }
        if (TextUtils.isEmpty(title) && getFrom() != null) {
            title = getFrom().getName();
        }
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(picture);
        dest.writeString(created_time);
        dest.writeString(description);
        dest.writeString(source);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeParcelable(from, flags);
        dest.writeString(story);
        dest.writeFloat(length);
        dest.writeString(updated_time);
    }
}
