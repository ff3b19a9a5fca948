package com.brivanix.weather.weatherproject.bean;

import com.brivanix.weather.weatherproject.bean.WidgetNewCurrently;
import com.brivanix.weather.weatherproject.bean.WidgetNewDay;

// Served by the weather app; AIDLService reads the widgets' weather through it.
interface AIDLWeatherManager {
    String getTempIcon();

    WidgetNewCurrently getWeatherCurrentBean();

    List<WidgetNewDay> getWeatherDayBean();

    List<WidgetNewCurrently> getWeatherHourBean();
}
