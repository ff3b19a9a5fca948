package com.brivanix.weather.weatherproject.bean.appwidgets;

/** The big widget: started like the normal one, but shown without wind, sun and humidity. */
public class WeatherBigWidget extends WeatherNormalWidget {
}
