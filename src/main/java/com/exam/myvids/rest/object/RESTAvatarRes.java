/*
 * Wraps one RESTAvatarDataRes under the data key, giving the path picture.getData().getUrl() used
 * from RESTAvatarCoverRes and RESTPageInfoRes. Any link in that chain is null when the JSON omits
 * it.
 */
package com.exam.myvids.rest.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class RESTAvatarRes implements Parcelable {
    private RESTAvatarDataRes data;

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public RESTAvatarRes createFromParcel(Parcel in) {
            return new RESTAvatarRes(in);
        }

        public RESTAvatarRes[] newArray(int size) {
            return new RESTAvatarRes[size];
        }
    };

    private RESTAvatarRes(Parcel in) {
        // writeParcelable records the nested object's class name along with its fields, so reading
        // it back needs RESTAvatarDataRes's class loader to locate that class.
        data = in.readParcelable(RESTAvatarDataRes.class.getClassLoader());
    }

    public RESTAvatarRes() {
    }

    public RESTAvatarDataRes getData() {
        return data;
    }

    public void setData(RESTAvatarDataRes data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

}
