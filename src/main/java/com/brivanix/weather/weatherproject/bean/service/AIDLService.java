/*
 * Keeps two kinds of home-screen weather widget filled with data read over a binder interface from
 * a separate weather app package. onStartCommand starts a 5-second timer that rewires the widgets'
 * click targets, starts the remote service and binds to it; each connection starts an hourly timer
 * and pushes current weather into both layouts through updateWidgetWeatherMessage. A receiver
 * registered in onCreate reacts to success, failure, unit-change and refresh-click broadcasts, and
 * the refresh click hands off to the remote app from a worker thread. The binding flag, the proxy,
 * the cached icon bitmaps and the refresh flags are shared by the main thread, both timer threads
 * and that worker thread. onDestroy releases bitmaps, timers, receiver and binding, then starts
 * this service again.
 */
package com.brivanix.weather.weatherproject.bean.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.brivanix.weather.weatherproject.bean.AIDLWeatherManager;
import com.brivanix.weather.weatherproject.bean.R;
import com.brivanix.weather.weatherproject.bean.WidgetNewCurrently;
import com.brivanix.weather.weatherproject.bean.WidgetNewDay;
import com.brivanix.weather.weatherproject.bean.activity.NoDataActivity;
import com.brivanix.weather.weatherproject.bean.appwidgets.WeatherBigWidget;
import com.brivanix.weather.weatherproject.bean.appwidgets.WeatherNormalWidget;
import com.brivanix.weather.weatherproject.bean.uitls.AndroidUtils;
import com.brivanix.weather.weatherproject.bean.uitls.TimeUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AIDLService extends Service {
    /**
     * Fetched lazily by the 5-second timer and reassigned on every call to
     * updateWidgetWeatherMessage.
     */
    AppWidgetManager mAppWidgetManager;
    /**
     * Binds with flags 0, so without BIND_AUTO_CREATE the connection only comes up once the remote
     * service is running; onStartCommand starts it for that reason. The boolean result of
     * bindService is ignored, so a failed bind leaves mBound false and the next update call tries
     * again.
     */
    final void attempToBindService() {
        Intent intent = new Intent();
        intent.setAction("com.weather3.aidl");
        ComponentName service = new ComponentName("com.apptool.weather.free", "com.brivanix.weather.weatherproject.service.AIDLService");
        intent.setComponent(service);
        getApplicationContext().bindService(intent, mServiceConnection, 0);
    }
    /**
     * True only between onServiceConnected and onServiceDisconnected; updateWidgetWeatherMessage
     * also resets it when the proxy is missing.
     */
    boolean mBound = false;
    /**
     * Never cleared on disconnect, so mBound is the flag that decides whether this proxy may be
     * used.
     */
    AIDLWeatherManager mWeatherManager = null;
    /**
     * Every successful connection restarts the hourly refresh timer and pushes fresh data to both
     * widgets at once.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Turns the raw binder into the generated proxy whose calls cross into the remote
            // process.
            mWeatherManager = AIDLWeatherManager.Stub.asInterface(iBinder);
            mBound = true;
            // The hourly timer's first run comes 1 s later and calls the same update, so a fresh
            // connection produces two updates close together.
            startWidgetTimerHour();
            updateWidgetWeatherMessage();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag changes; the next update call sees it false and goes down the rebind
            // branch.
            mBound = false;
        }
    };


    /**
     * Each Timer owns its own background thread, so its tasks build and push RemoteViews off the
     * main thread.
     */
    private Timer mWidgetTimerSecond;
    private Timer mWidgetTimerHour;

    /**
     * Cancelling and nulling lets startWidgetTimerHour run on every reconnect without leaving an
     * older timer firing.
     */
    private void cancelWidgetTimerHour() {
        if (mWidgetTimerHour != null) {
            mWidgetTimerHour.cancel();
            mWidgetTimerHour = null;
        }
    }

    private void cancelWidgetTimerSecond() {
        if (mWidgetTimerSecond != null) {
            mWidgetTimerSecond.cancel();
            mWidgetTimerSecond = null;
        }
    }

    /**
     * Maps a two-digit code plus a d or n suffix to its cached bitmap; null, empty and unknown
     * codes all fall back to the 01d image, so "10n" gives the 10n bitmap while "07d" gives 01d.
     * After recycleBitmap every branch returns null.
     */
    private Bitmap getBitmapByIcon(String icon) {
        Bitmap bitmap = mWeatherIcon01dBitmap;
        if (icon == null || icon.length() == 0) {
            return mWeatherIcon01dBitmap;
        }

        if (icon.equals("01d")) {
            bitmap = mWeatherIcon01dBitmap;
        } else if (icon.equals("01n")) {
            bitmap = mWeatherIcon01nBitmap;
        } else if (icon.equals("02d")) {
            bitmap = mWeatherIcon02dBitmap;
        } else if (icon.equals("02n")) {
            bitmap = mWeatherIcon02nBitmap;
        } else if (icon.equals("03d")) {
            bitmap = mWeatherIcon03dBitmap;
        } else if (icon.equals("03n")) {
            bitmap = mWeatherIcon03nBitmap;
        } else if (icon.equals("04d")) {
            bitmap = mWeatherIcon04dBitmap;
        } else if (icon.equals("04n")) {
            bitmap = mWeatherIcon04nBitmap;
        } else if (icon.equals("09d")) {
            bitmap = mWeatherIcon09dBitmap;
        } else if (icon.equals("09n")) {
            bitmap = mWeatherIcon09nBitmap;
        } else if (icon.equals("10d")) {
            bitmap = mWeatherIcon10dBitmap;
        } else if (icon.equals("10n")) {
            bitmap = mWeatherIcon10nBitmap;
        } else if (icon.equals("11d")) {
            bitmap = mWeatherIcon11dBitmap;
        } else if (icon.equals("11n")) {
            bitmap = mWeatherIcon11nBitmap;
        } else if (icon.equals("13d")) {
            bitmap = mWeatherIcon13dBitmap;
        } else if (icon.equals("13n")) {
            bitmap = mWeatherIcon13nBitmap;
        } else if (icon.equals("50d")) {
            bitmap = mWeatherIcon50dBitmap;
        } else if (icon.equals("50n")) {
            bitmap = mWeatherIcon50nBitmap;
        } else {
            bitmap = mWeatherIcon01dBitmap;
        }
        return bitmap;
    }

    /**
     * Decoded once in onCreate and freed in onDestroy; the same instance is handed to both widget
     * layouts.
     */
    private Bitmap mWeatherIcon01dBitmap;
    private Bitmap mWeatherIcon01nBitmap;
    private Bitmap mWeatherIcon02dBitmap;
    private Bitmap mWeatherIcon02nBitmap;
    private Bitmap mWeatherIcon03dBitmap;
    private Bitmap mWeatherIcon03nBitmap;
    private Bitmap mWeatherIcon04dBitmap;
    private Bitmap mWeatherIcon04nBitmap;
    private Bitmap mWeatherIcon09dBitmap;
    private Bitmap mWeatherIcon09nBitmap;
    private Bitmap mWeatherIcon10dBitmap;
    private Bitmap mWeatherIcon10nBitmap;
    private Bitmap mWeatherIcon11dBitmap;
    private Bitmap mWeatherIcon11nBitmap;
    private Bitmap mWeatherIcon13dBitmap;
    private Bitmap mWeatherIcon13nBitmap;
    private Bitmap mWeatherIcon50dBitmap;
    private Bitmap mWeatherIcon50nBitmap;

    /**
     * Decoding all eighteen drawables up front keeps the update path down to a field read.
     */
    private void initBitmap() {
        mWeatherIcon01dBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_01d);
        mWeatherIcon01nBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_01n);
        mWeatherIcon02dBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_02d);
        mWeatherIcon02nBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_02n);
        mWeatherIcon03dBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_03d);
        mWeatherIcon03nBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_03n);
        mWeatherIcon04dBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_04d);
        mWeatherIcon04nBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_04n);
        mWeatherIcon09dBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_09d);
        mWeatherIcon09nBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_09n);
        mWeatherIcon10dBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_10d);
        mWeatherIcon10nBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_10n);
        mWeatherIcon11dBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_11d);
        mWeatherIcon11nBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_11n);
        mWeatherIcon13dBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_13d);
        mWeatherIcon13nBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_13n);
        mWeatherIcon50dBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_50d);
        mWeatherIcon50nBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_icon_50n);
    }

    float degree = 0.0f;

    /**
     * createBitmap sizes the result to the rotated bounds, so a 100x50 bitmap turned 90 degrees
     * comes back 50x100; true enables filtering.
     */
    final Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * First run after 1 s, then every 3,600,000 ms (1 h). It refreshes the widget data, or rebinds
     * when not bound; binding again while bound calls no connection callback.
     */
    final void startWidgetTimerHour() {
        // Cancelling first means repeated connections never leave two hourly timers running.
        cancelWidgetTimerHour();
        mWidgetTimerHour = new Timer();
        mWidgetTimerHour.schedule(new TimerTask() {
            @Override
            public void run() {
                updateWidgetWeatherMessage();
            }
        }, 1000, 1000 * 3600);
    }

    /**
     * Runs at once and then every 5000 ms. Only click targets and the no-data overlay are set
     * here, and partial updates merge them, so the texts and icon written by
     * updateWidgetWeatherMessage stay in place.
     */
    private void startWidgetTimerSecond() {
        cancelWidgetTimerSecond();
        mWidgetTimerSecond = new Timer();
        mWidgetTimerSecond.schedule(new TimerTask() {
            @Override
            public void run() {
                TimeUtils.getHHmm(System.currentTimeMillis());

                RemoteViews views = new RemoteViews(getPackageName(), R.layout.weather_normal_widget);
                RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.weather_big_widget);

                // Chooses the click wiring by whether the remote weather app is installed on the
                // device.
                if (AndroidUtils.isExistAPP(AIDLService.this, "com.apptool.weather.free")) {
                    Intent onClickIntentCity = new Intent();
                    onClickIntentCity.setComponent(new ComponentName("com.apptool.weather.free",
                            "com.brivanix.weather.weatherproject.activity.MainAppActivity"));
                    // The opened activity receives this service's class name and this package's
                    // name as extras.
                    onClickIntentCity.putExtra("serviceName", "com.brivanix.weather.weatherproject.bean.service.AIDLService");
                    onClickIntentCity.putExtra("packageName", getPackageName());

                    // With flags 0 an existing PendingIntent for an equal intent and request code
                    // 1 is reused as is, including its first extras.
                    PendingIntent clickIntent3PendingCity = PendingIntent.getActivity(AIDLService.this, 1,
                            onClickIntentCity, 0);
                    views.setOnClickPendingIntent(R.id.rl_layout, clickIntent3PendingCity);
                    bigViews.setOnClickPendingIntent(R.id.rl_layout, clickIntent3PendingCity);
                    // With the app present the overlay is hidden, so taps reach the whole-layout
                    // target.
                    views.setViewVisibility(R.id.iv_no_data, View.GONE);
                    bigViews.setViewVisibility(R.id.iv_no_data, View.GONE);
                } else {
                    Intent intentJump = new Intent(AIDLService.this, NoDataActivity.class);
                    // NEW_TASK is required because the activity is launched from outside any
                    // activity.
                    intentJump.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(AIDLService.this, 1,
                            intentJump, 0);
                    views.setOnClickPendingIntent(R.id.iv_no_data, pendingIntent);
                    bigViews.setOnClickPendingIntent(R.id.iv_no_data, pendingIntent);
                    views.setViewVisibility(R.id.iv_no_data, View.VISIBLE);
                    bigViews.setViewVisibility(R.id.iv_no_data, View.VISIBLE);
                }

                // This action is also in onCreate's filter, so the tap comes back to mReceiver
                // here; FLAG_CANCEL_CURRENT replaces the previous tick's PendingIntent.
                Intent refreshWeatherIntent = new Intent("click_refresh_3");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(AIDLService.this, 1, refreshWeatherIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.iv_refresh, pendingIntent);
                bigViews.setOnClickPendingIntent(R.id.iv_refresh, pendingIntent);
                if (mAppWidgetManager == null) {
                    mAppWidgetManager = AppWidgetManager.getInstance(AIDLService.this);
                }
                ComponentName componentName = new ComponentName(AIDLService.this, WeatherNormalWidget.class);
                // getAppWidgetIds returns every placed instance of the provider; with none placed
                // the array is empty.
                mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetManager.getAppWidgetIds(componentName), views);

                ComponentName componentName2 = new ComponentName(AIDLService.this, WeatherBigWidget.class);
                mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetManager.getAppWidgetIds(componentName2), bigViews);
            }
        }, 0, 1000*5);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind here; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initBitmap();
        // The receiver lives only while the service does and is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("weather_success_action");
        intentFilter.addAction("click_refresh_3");
        intentFilter.addAction("weather_temp_unit_change");
        intentFilter.addAction("weather_fail_action");
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * When bound, reads current and daily data over the binder, formats it and pushes partial
     * updates to both widget types. Otherwise it resets mBound and binds, and a successful
     * connection then calls this method again.
     */
    final void updateWidgetWeatherMessage() {
        if (mBound && mWeatherManager != null) {
            String dateTime = "";
            String city = "";
            String sunText = "";
            String temperatureText = "";
            String descriptionText = "";
            String windText = "";
            String humidityText = "";
            String temperatureIconLevel = null;
            Bitmap currentWeatherBitmap = null;
            WidgetNewCurrently weatherCurrentBean = null;
            List<WidgetNewDay> weatherDayBean = null;
            // A RemoteException leaves the beans null, so the only change pushed is hiding the
            // no-data overlay.
            try {
                temperatureIconLevel = mWeatherManager.getTempIcon();
                weatherCurrentBean = mWeatherManager.getWeatherCurrentBean();
                weatherDayBean = mWeatherManager.getWeatherDayBean();
                mWeatherManager.getWeatherHourBean();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (weatherCurrentBean != null) {
                city = weatherCurrentBean.getCityName();
                descriptionText = weatherCurrentBean.getDescription();
                currentWeatherBitmap = getBitmapByIcon(weatherCurrentBean.getIcon());
                // The cast truncates toward zero: 21.7 shows as "21" and -3.8 as "-3".
                temperatureText = (int) weatherCurrentBean.getTemperature() + "";
                // The speed is appended as is, so 3.5 becomes "3.5m/s".
                windText = weatherCurrentBean.getWindSpeed() + "m/s";
                // Humidity arrives as a fraction string: "0.63" gives 63.0, then 63 and "63%".
                // Truncation shows floating error, as "0.29" times 100 is 28.999999999999996 and
                // shows "28%". Text that is not a number throws NumberFormatException, which
                // nothing in this method catches.
                double humidityd = Double.parseDouble(weatherCurrentBean.getHumidity());
                int humidityI = (int) (humidityd * 100);
                humidityText = humidityI + "%";
                // Times arrive in seconds; the L suffix keeps the product long, so a seconds value
                // such as 1700000000 does not overflow int when scaled to milliseconds.
                sunText = TimeUtils.getHHmm(weatherCurrentBean.getSunriseTime() * 1000L) +
                        "/" + TimeUtils.getHHmm(weatherCurrentBean.getSunsetTime() * 1000L);
            }


            // Fetched fresh on each call, even when the timer already set the field.
            mAppWidgetManager = AppWidgetManager.getInstance(AIDLService.this);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.weather_normal_widget);
            RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.weather_big_widget);
            TimeUtils.getHHmm(System.currentTimeMillis());


            if (weatherDayBean != null && weatherDayBean.size() > 0) {
                for (int i = 0; i < weatherDayBean.size(); i++) {
                    if (i > 4) {
                        continue;
                    }
                    WidgetNewDay weatherDay = weatherDayBean.get(i);
                    if (weatherDay == null) {
                        continue;
                    }
                    getBitmapByIcon(weatherDay.getIcon());
                }
            }
            // Each value is written only when present, so with partial updates an absent field
            // leaves the widget's previous content on screen.
            if (currentWeatherBitmap != null) {
                views.setImageViewBitmap(R.id.iv_icon, currentWeatherBitmap);
                bigViews.setImageViewBitmap(R.id.iv_icon, currentWeatherBitmap);
            }
            if (!TextUtils.isEmpty(temperatureText)) {
                views.setTextViewText(R.id.tv_temp, temperatureText);
                bigViews.setTextViewText(R.id.tv_temp, temperatureText);
            }
            if (!TextUtils.isEmpty(temperatureIconLevel)) {
            }
            if (!TextUtils.isEmpty(city) || !TextUtils.isEmpty(dateTime)) {
                views.setTextViewText(R.id.tv_city, city);
                bigViews.setTextViewText(R.id.tv_city, city);
            }

            if (!TextUtils.isEmpty(descriptionText)) {
                views.setTextViewText(R.id.tv_description, descriptionText);
                bigViews.setTextViewText(R.id.tv_description, descriptionText);
            }


            // Wind, sun times and humidity go only to the normal layout; the big one gets icon,
            // temperature, city and description.
            if (!TextUtils.isEmpty(windText)) {
                views.setTextViewText(R.id.tv_wind, windText);
            }

            if (!TextUtils.isEmpty(sunText)) {
                views.setTextViewText(R.id.tv_sun, sunText);
            }
            if (!TextUtils.isEmpty(humidityText)) {
                views.setTextViewText(R.id.tv_humidity, humidityText);
            }

            // This runs even when the fetch failed, so a bound connection always hides the
            // overlay.
            views.setViewVisibility(R.id.iv_no_data, View.GONE);
            bigViews.setViewVisibility(R.id.iv_no_data, View.GONE);
            ComponentName componentName = new ComponentName(AIDLService.this, WeatherNormalWidget.class);
            ComponentName componentName2 = new ComponentName(AIDLService.this, WeatherBigWidget.class);
            mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetManager.getAppWidgetIds(componentName), views);
            mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetManager.getAppWidgetIds(componentName2), bigViews);

        } else {
            // Resetting the flag before binding covers a proxy that is still null while the flag
            // was left set.
            mBound = false;
            attempToBindService();
        }
    }

    /**
     * mIsRun is true while the refresh worker thread runs; mIsRefresh is set when a refresh tap is
     * accepted and cleared by the success or failure broadcast or once the worker has sent its
     * broadcast.
     */
    boolean mIsRun;
    boolean mIsRefresh;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Only the four actions from onCreate's filter can arrive here. On success it binds,
            // for a connection that may be absent, then refreshes straight away.
            if (intent.getAction().equals("weather_success_action")) {
                attempToBindService();
                updateWidgetWeatherMessage();
                mIsRefresh = false;
            } else if (intent.getAction().equals("weather_temp_unit_change")) {
                // 温度单位变更回调
                attempToBindService();
            } else if (intent.getAction().equals("weather_fail_action")) {
                // Failure only reopens the refresh gate so the next tap is accepted.
                mIsRefresh = false;
            } else if (intent.getAction().equals("click_refresh_3")) {
                // Drops taps while a refresh is pending or the worker is still running, so quick
                // taps don't queue several broadcasts.
                if (mIsRefresh || mIsRun) {
                    return;
                }
                boolean existAPP = AndroidUtils.isExistAPP(context, "com.apptool.weather.free");
                if (!existAPP) {

                }
                // Set before the thread starts so a second tap arriving during thread start-up is
                // already rejected.
                mIsRefresh = true;
                attempToBindService();
                // Sends an explicit broadcast to the remote app's receiver on a worker thread; the
                // remote app then reports back through the success or failure action.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mIsRun = true;
                        try {
                            if (!TextUtils.isEmpty("com.apptool.weather.free")) {
                                Intent clickRefreshIntent = new Intent();
                                clickRefreshIntent.setComponent(new ComponentName("com.apptool.weather.free", "com.brivanix.weather.weatherproject.receiver.CustomReceiver"));
                                clickRefreshIntent.setAction(Constant.WIDGET_CLICK_REFRESH_ACTION);
                                context.sendBroadcast(clickRefreshIntent);
                                // Clearing here leaves only mIsRun blocking further taps until the
                                // thread finishes.
                                mIsRefresh = false;
                            }
                        } catch (
                                Exception e)

                        {
                            e.printStackTrace();
                        }
                        mIsRun = false;
                    }
                }).

                        start();

            }
        }
    };

    /**
     * Recycles each cached icon and nulls the field; afterwards getBitmapByIcon returns null and
     * updateWidgetWeatherMessage skips the icon.
     */
    public void recycleBitmap() {
        if (mWeatherIcon01dBitmap != null) {
            mWeatherIcon01dBitmap.recycle();
        }
        if (mWeatherIcon01nBitmap != null) {
            mWeatherIcon01nBitmap.recycle();
        }
        if (mWeatherIcon02dBitmap != null) {
            mWeatherIcon02dBitmap.recycle();
        }
        if (mWeatherIcon02nBitmap != null) {
            mWeatherIcon02nBitmap.recycle();
        }
        if (mWeatherIcon03dBitmap != null) {
            mWeatherIcon03dBitmap.recycle();
        }
        if (mWeatherIcon03nBitmap != null) {
            mWeatherIcon03nBitmap.recycle();
        }
        if (mWeatherIcon04dBitmap != null) {
            mWeatherIcon04dBitmap.recycle();
        }
        if (mWeatherIcon04nBitmap != null) {
            mWeatherIcon04nBitmap.recycle();
        }
        if (mWeatherIcon09dBitmap != null) {
            mWeatherIcon09dBitmap.recycle();
        }
        if (mWeatherIcon09nBitmap != null) {
            mWeatherIcon09nBitmap.recycle();
        }
        if (mWeatherIcon10dBitmap != null) {
            mWeatherIcon10dBitmap.recycle();
        }
        if (mWeatherIcon10nBitmap != null) {
            mWeatherIcon10nBitmap.recycle();
        }
        if (mWeatherIcon11dBitmap != null) {
            mWeatherIcon11dBitmap.recycle();
        }
        if (mWeatherIcon11nBitmap != null) {
            mWeatherIcon11nBitmap.recycle();
        }
        if (mWeatherIcon13dBitmap != null) {
            mWeatherIcon13dBitmap.recycle();
        }
        if (mWeatherIcon13nBitmap != null) {
            mWeatherIcon13nBitmap.recycle();
        }
        if (mWeatherIcon50dBitmap != null) {
            mWeatherIcon50dBitmap.recycle();
        }
        if (mWeatherIcon50nBitmap != null) {
            mWeatherIcon50nBitmap.recycle();
        }

        mWeatherIcon01dBitmap = null;
        mWeatherIcon01nBitmap = null;
        mWeatherIcon02dBitmap = null;
        mWeatherIcon02nBitmap = null;
        mWeatherIcon03dBitmap = null;
        mWeatherIcon03nBitmap = null;
        mWeatherIcon04dBitmap = null;
        mWeatherIcon04nBitmap = null;
        mWeatherIcon09dBitmap = null;
        mWeatherIcon09nBitmap = null;
        mWeatherIcon10dBitmap = null;
        mWeatherIcon10nBitmap = null;
        mWeatherIcon11dBitmap = null;
        mWeatherIcon11nBitmap = null;
        mWeatherIcon13dBitmap = null;
        mWeatherIcon13nBitmap = null;
        mWeatherIcon50dBitmap = null;
        mWeatherIcon50nBitmap = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleBitmap();
        cancelWidgetTimerSecond();
        cancelWidgetTimerHour();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
        // Pairs with bindService in attempToBindService; unbinding throws when that never ran.
        try {
            getApplicationContext().unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Starting a new instance right after teardown keeps the widgets served after the service
        // is destroyed.
        Intent intent = new Intent(this, AIDLService.class);
        startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command cancels and restarts the 5-second timer, so repeated starts never
        // leave two running.
        startWidgetTimerSecond();
        Intent intentService = new Intent();
        ComponentName component = new ComponentName("com.apptool.weather.free", "com.brivanix.weather.weatherproject.service.AIDLService");
        intentService.setComponent(component);
        // Starting the remote service is what lets the flag-0 bind in attempToBindService connect.
        startService(intentService);
        boolean existAPP = AndroidUtils.isExistAPP(this, "com.apptool.weather.free");
        // When the app is missing nothing is bound, and the 5-second timer shows the no-data
        // overlay instead.
        if (existAPP) {
            if (!mBound) {
                attempToBindService();
            } else {
                updateWidgetWeatherMessage();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, with a null intent.
        return START_STICKY;
    }
}
