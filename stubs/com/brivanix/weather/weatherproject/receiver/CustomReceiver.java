package com.brivanix.weather.weatherproject.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivanix.weather.weatherproject.WeatherApp;

/**
 * Stand-in for the weather app's CustomReceiver, to which the widgets' refresh taps are sent:
 * it reads the weather file again and answers weather_success_action, or weather_fail_action
 * when the file can't be read.
 */
public class CustomReceiver extends BroadcastReceiver {
    private final WeatherApp weatherApp;

    public CustomReceiver(WeatherApp weatherApp) {
        this.weatherApp = weatherApp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(weatherApp.read() ? "weather_success_action" : "weather_fail_action"));
    }
}
