/*
 * Immutable carrier for one current or hourly weather entry that crosses the AIDL boundary. The
 * constructor sets eight fields once, writeToParcel writes them to a Parcel, and CREATOR rebuilds
 * the object on the other side through the Parcel constructor, which must read the fields in
 * exactly the order they were written.
 */
package com.brivanix.weather.weatherproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Current (or hourly) weather as the weather app hands it over AIDLWeatherManager. Humidity is a
 * fraction as text ("0.65"); sunrise and sunset are in seconds.
 */
public class WidgetNewCurrently implements Parcelable {
    private final String cityName;
    private final String description;
    private final String icon;
    private final double temperature;
    private final double windSpeed;
    private final String humidity;
    private final long sunriseTime;
    private final long sunsetTime;

    public WidgetNewCurrently(String cityName, String description, String icon, double temperature,
                              double windSpeed, String humidity, long sunriseTime, long sunsetTime) {
        this.cityName = cityName;
        this.description = description;
        this.icon = icon;
        this.temperature = temperature;
        this.windSpeed = windSpeed;
        this.humidity = humidity;
        this.sunriseTime = sunriseTime;
        this.sunsetTime = sunsetTime;
    }

    protected WidgetNewCurrently(Parcel in) {
        // Java evaluates arguments left to right, so these reads run in write order: three
        // strings, two doubles, the humidity string, then two longs. Moving one field in either
        // method shifts every later value.
        this(in.readString(), in.readString(), in.readString(), in.readDouble(), in.readDouble(),
                in.readString(), in.readLong(), in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityName);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeDouble(temperature);
        dest.writeDouble(windSpeed);
        dest.writeString(humidity);
        dest.writeLong(sunriseTime);
        dest.writeLong(sunsetTime);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR when unmarshalling, so renaming
     * it breaks reading the object sent by the weather app.
     */
    public static final Creator<WidgetNewCurrently> CREATOR = new Creator<WidgetNewCurrently>() {
        @Override
        public WidgetNewCurrently createFromParcel(Parcel in) {
            return new WidgetNewCurrently(in);
        }

        @Override
        public WidgetNewCurrently[] newArray(int size) {
            return new WidgetNewCurrently[size];
        }
    };

    public String getCityName() {
        return cityName;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public String getHumidity() {
        return humidity;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }
}
