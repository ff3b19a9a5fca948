/*
 * Parcelable wrapper around a single icon code for one forecast day. writeToParcel writes only
 * that string, and CREATOR reads it back into the public constructor.
 */
package com.brivanix.weather.weatherproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One day of the weather app's forecast, as it hands it over AIDLWeatherManager. */
public class WidgetNewDay implements Parcelable {
    private final String icon;

    public WidgetNewDay(String icon) {
        this.icon = icon;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WidgetNewDay> CREATOR = new Creator<WidgetNewDay>() {
        @Override
        public WidgetNewDay createFromParcel(Parcel in) {
            // Reads the one string that writeToParcel wrote; a new field needs a matching write
            // and read in the same order.
            return new WidgetNewDay(in.readString());
        }

        @Override
        public WidgetNewDay[] newArray(int size) {
            return new WidgetNewDay[size];
        }
    };

    public String getIcon() {
        return icon;
    }
}
