/*
 * Holds one video row of VID_TABLE, with each stored field mapped to its column by @Column. It
 * moves between Android components as a Parcelable. The parcel carries the stored fields plus
 * three extra arrays that have no column. writeToParcel and the private Parcel constructor must
 * handle fields in the same order and with matching types, because the parcel holds no field
 * names.
 */
package com.exam.myvids.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.sdkgeneral.db.orm.BaseEntity;
import com.example.sdkgeneral.db.orm.Column;
import com.example.sdkgeneral.db.orm.Table;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;

@Table(name = "VID_TABLE")
public class VideoItem extends BaseEntity implements Parcelable {

    @Column(name = "col_ext")
    public String extension;
    @Column(name = "col_size")
    public long size;
    @Column(name = "col_title")
    public String title;
    /**
     * duration has package access, unlike its neighbours, so code outside this package cannot read
     * it directly.
     */
    @Column(name = "col_duration")
    String duration;
    @Column(name = "col_bitmap_url")
    public String bitmapUrl;
    @Column(name = "col_url")
    public String url;
    @Column(name = "col_parent")
    public String parentDir;
    @Column(name = "col_file_name")
    public String fileName;
    @Column(name = "col_download_id")
    public long downloadId;
    @Column(name = "col_download_processor")
    public int downloadProcessor;
    @Column(name = "col_download_status")
    public int downloadStatus;
    @Column(name = "col_download_size")
    public long downloadSize;
    @Column(name = "col_unseen")
    public int unseen;
    @Column(name = "col_password")
    public String password;
    @Column(name = "col_name_archive")
    public String archiveName;
    @Column(name = "col_download_time")
    public long downloadTime;
    @Column(type = "INTEGER", name = "col_source")
    public int source;

    // not stored in the database, only carried through the parcel
    public long[] extraLongs;
    public String[] extraStrings;
    public String[] extraStringList;

    public VideoItem() {
        super();
    }

    /**
     * Reads in exactly the order writeToParcel writes. Moving a line in one without the other
     * shifts every later field; for example, swapping title and fileName here would swap their
     * values.
     */
    private VideoItem(Parcel in) {
        rowId = in.readLong();
        title = in.readString();
        fileName = in.readString();
        extension = in.readString();
        url = in.readString();
        bitmapUrl = in.readString();
        duration = in.readString();
        size = in.readLong();
        parentDir = in.readString();
        downloadStatus = in.readInt();
        unseen = in.readInt();
        // A null array written by writeStringArray comes back as null, so unset extras stay null
        // after the trip.
        extraStrings = in.createStringArray();
        extraLongs = in.createLongArray();
        extraStringList = in.createStringArray();
        downloadId = in.readLong();
        downloadProcessor = in.readInt();
        downloadSize = in.readLong();
        password = in.readString();
        archiveName = in.readString();
        downloadTime = in.readLong();
        source = in.readInt();
    }

    @JsonIgnore
    public final String getFilePath() {
        return parentDir + File.separator + fileName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rowId);
        dest.writeString(title);
        dest.writeString(fileName);
        dest.writeString(extension);
        dest.writeString(url);
        dest.writeString(bitmapUrl);
        dest.writeString(duration);
        dest.writeLong(size);
        dest.writeString(parentDir);
        dest.writeInt(downloadStatus);
        dest.writeInt(unseen);
        dest.writeStringArray(extraStrings);
        dest.writeLongArray(extraLongs);
        dest.writeStringArray(extraStringList);
        dest.writeLong(downloadId);
        dest.writeInt(downloadProcessor);
        dest.writeLong(downloadSize);
        dest.writeString(password);
        dest.writeString(archiveName);
        dest.writeLong(downloadTime);
        dest.writeInt(source);
    }

    /**
     * Android's unmarshalling looks up this static CREATOR field to rebuild items, and arrays of
     * them, from a parcel.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
