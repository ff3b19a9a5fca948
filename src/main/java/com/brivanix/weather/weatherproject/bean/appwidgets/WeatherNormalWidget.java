package com.brivanix.weather.weatherproject.bean.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.brivanix.weather.weatherproject.bean.service.AIDLService;

/** The normal-size widget. AIDLService fills it; an update from the home screen starts that service. */
public class WeatherNormalWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, AIDLService.class));
    }
}
