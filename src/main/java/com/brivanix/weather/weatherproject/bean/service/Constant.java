package com.brivanix.weather.weatherproject.bean.service;

public class Constant {
    /** Asks the weather app's CustomReceiver to fetch new weather for the widgets. */
    public static final String WIDGET_CLICK_REFRESH_ACTION = "widget_click_refresh_action";
}
