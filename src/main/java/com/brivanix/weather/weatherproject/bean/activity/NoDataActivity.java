package com.brivanix.weather.weatherproject.bean.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brivanix.weather.weatherproject.bean.R;

/** Opened by a tap on the widgets' no-data overlay, when the weather app is not installed. */
public class NoDataActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_data);
    }
}
