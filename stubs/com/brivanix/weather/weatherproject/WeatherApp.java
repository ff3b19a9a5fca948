package com.brivanix.weather.weatherproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.brivanix.weather.weatherproject.bean.AIDLWeatherManager;
import com.brivanix.weather.weatherproject.bean.WidgetNewCurrently;
import com.brivanix.weather.weatherproject.bean.WidgetNewDay;
import com.brivanix.weather.weatherproject.bean.service.Constant;
import com.brivanix.weather.weatherproject.receiver.CustomReceiver;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the weather app (package com.apptool.weather.free), another program on the phone.
 * It serves AIDLWeatherManager at the component that the widgets' AIDLService binds, with the
 * weather of a properties file: the current entry under the WidgetNewCurrently field names (none
 * when cityName is missing), the hours under "hourN." and those names, dayIcons as a comma list,
 * and tempIcon.
 */
public class WeatherApp extends AIDLWeatherManager.Stub {
    public static final String PACKAGE = "com.apptool.weather.free";

    private final File file;
    private Properties weather = new Properties();

    private WeatherApp(File file) {
        this.file = file;
    }

    /** Installs the weather app on Robolectric's phone, serving the weather in file. */
    public static WeatherApp install(Application app, File file) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        WeatherApp weatherApp = new WeatherApp(file);
        weatherApp.read();
        ComponentName service = new ComponentName(PACKAGE, "com.brivanix.weather.weatherproject.service.AIDLService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.weather3.aidl").setComponent(service), service, weatherApp);
        app.registerReceiver(new CustomReceiver(weatherApp), new IntentFilter(Constant.WIDGET_CLICK_REFRESH_ACTION));
        return weatherApp;
    }

    /** Reads the weather file again; false, with the last weather kept, when it can't be read. */
    public boolean read() {
        Properties read = new Properties();
        try (Reader in = new FileReader(file)) {
            read.load(in);
        } catch (IOException e) {
            return false;
        }
        weather = read;
        return true;
    }

    @Override
    public String getTempIcon() {
        return weather.getProperty("tempIcon");
    }

    @Override
    public WidgetNewCurrently getWeatherCurrentBean() {
        return weather.containsKey("cityName") ? entry("") : null;
    }

    @Override
    public List<WidgetNewDay> getWeatherDayBean() {
        List<WidgetNewDay> days = new ArrayList<>();
        for (String icon : weather.getProperty("dayIcons", "").split(",")) {
            if (!icon.isEmpty()) {
                days.add(new WidgetNewDay(icon.trim()));
            }
        }
        return days;
    }

    @Override
    public List<WidgetNewCurrently> getWeatherHourBean() {
        List<WidgetNewCurrently> hours = new ArrayList<>();
        for (int i = 0; weather.containsKey("hour" + i + ".icon"); i++) {
            hours.add(entry("hour" + i + "."));
        }
        return hours;
    }

    private WidgetNewCurrently entry(String prefix) {
        return new WidgetNewCurrently(weather.getProperty(prefix + "cityName"),
                weather.getProperty(prefix + "description"), weather.getProperty(prefix + "icon"),
                Double.parseDouble(weather.getProperty(prefix + "temperature", "0")),
                Double.parseDouble(weather.getProperty(prefix + "windSpeed", "0")),
                weather.getProperty(prefix + "humidity"),
                Long.parseLong(weather.getProperty(prefix + "sunriseTime", "0")),
                Long.parseLong(weather.getProperty(prefix + "sunsetTime", "0")));
    }
}
