/*
 * Robolectric tests that drive the widgets' AIDLService end to end. start() installs WeatherApp
 * over a temporary properties file, places both widgets, runs the service they ask for, and polls
 * the main looper until the widgets show its views. Tests then tap views with performClick and
 * read the hosted views, plus the activities, services and broadcasts that Robolectric records.
 * Rewriting the file and tapping refresh makes WeatherApp reread it.
 */
package com.brivanix.weather.weatherproject.bean.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.WeatherApp;
import com.brivanix.weather.weatherproject.bean.R;
import com.brivanix.weather.weatherproject.bean.activity.NoDataActivity;
import com.brivanix.weather.weatherproject.bean.appwidgets.WeatherBigWidget;
import com.brivanix.weather.weatherproject.bean.appwidgets.WeatherNormalWidget;

import homescreen.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AIDLServiceTest {
    /**
     * Times are seconds: in UTC, 1599975600 is 20400 s after midnight (05:40) and 1600021800 is
     * 66600 s after midnight (18:30), which gives "05:40/18:30". Humidity 0.65 is expected as
     * "65%".
     */
    private static final String WEATHER = "cityName=Lisbon\ndescription=clear sky\nicon=10n\ntemperature=23.7\n"
            + "windSpeed=3.5\nhumidity=0.65\nsunriseTime=1599975600\nsunsetTime=1600021800\ndayIcons=01d,02d\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File weatherFile;
    private ServiceController<Service> service;
    private int normal;
    private int big;

    @Before
    public void pinTimeZone() {
        // TimeUtils formats in the JVM default zone, so without this the sun times would depend on
        // the machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void stopService() {
        // service stays null when a test never calls start, and serviceStartsAgainAfterDestroy
        // clears it after its own destroy, so destroy runs at most once.
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Installs the weather app with this weather (null: none), places both widgets, runs the service
     * and waits for its taps and, with weather, its city on both.
     */
    private void start(String weather) throws Exception {
        if (weather != null) {
            weatherFile = folder.newFile();
            write(weather);
            WeatherApp.install(app, weatherFile);
        }
        // Each placement triggers onUpdate, which Robolectric only records as a startService;
        // runStartedService then creates the recorded service of this app.
        normal = HomeScreen.place(WeatherNormalWidget.class, R.layout.weather_normal_widget);
        big = HomeScreen.place(WeatherBigWidget.class, R.layout.weather_big_widget);
        service = HomeScreen.runStartedService();
        // Click listeners on both refresh icons are taken as the sign that the service's views
        // reached the widgets. With weather, the city text must also be filled on both.
        assertTrue(HomeScreen.until(() -> shown(normal, R.id.iv_refresh).hasOnClickListeners()
                && shown(big, R.id.iv_refresh).hasOnClickListeners()
                && (weather == null || !text(normal, R.id.tv_city).isEmpty() && !text(big, R.id.tv_city).isEmpty())));
    }

    private void write(String weather) throws Exception {
        // Only rewrites the file: WeatherApp rereads it when its receiver gets the refresh action,
        // so the widgets change only after a refresh tap.
        Files.writeString(weatherFile.toPath(), weather);
    }

    private View shown(int widget, int id) {
        return HomeScreen.view(widget).findViewById(id);
    }

    private String text(int widget, int id) {
        return ((TextView) shown(widget, id)).getText().toString();
    }

    private boolean iconIs(int widget, int drawable) {
        // Assumes iv_icon holds a BitmapDrawable; sameAs compares its size and pixels with the
        // resource decoded afresh.
        Bitmap icon = ((BitmapDrawable) ((ImageView) shown(widget, R.id.iv_icon)).getDrawable()).getBitmap();
        return icon.sameAs(BitmapFactory.decodeResource(app.getResources(), drawable));
    }

    private boolean sent(String action) {
        // Searches every broadcast recorded since the application started, so a match from earlier
        // in the same test also counts.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> action.equals(intent.getAction()));
    }

    @Test
    public void placingAWidgetStartsTheService() {
        ComponentName aidlService = new ComponentName(app, AIDLService.class);
        HomeScreen.place(WeatherNormalWidget.class, R.layout.weather_normal_widget);
        // Each placement records one start, and each getNextStartedService call consumes one.
        assertEquals(aidlService, shadowOf(app).getNextStartedService().getComponent());
        HomeScreen.place(WeatherBigWidget.class, R.layout.weather_big_widget);
        assertEquals(aidlService, shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void weatherShowsOnBothWidgets() throws Exception {
        start(WEATHER);
        // The 5 s timer runs again while the weather shows; then a rotated widget is drawn again from
        // all that the system keeps of it.
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        for (int widget : new int[] {normal, big}) {
            // Rebuilds the view from the RemoteViews kept for the widget, so the checks below
            // prove that the service's updates reached the kept views and not just the live one.
            shadowOf(AppWidgetManager.getInstance(app)).reconstructWidgetViewAsIfPhoneWasRotated(widget);
            assertTrue(shown(widget, R.id.iv_refresh).hasOnClickListeners());
            assertTrue(iconIs(widget, R.drawable.weather_icon_10n));
            // 23.7 is expected as "23", with the fraction dropped.
            assertEquals("23", text(widget, R.id.tv_temp));
            assertEquals("Lisbon", text(widget, R.id.tv_city));
            assertEquals("clear sky", text(widget, R.id.tv_description));
            assertEquals(View.GONE, shown(widget, R.id.iv_no_data).getVisibility());
        }
        assertEquals("3.5m/s", text(normal, R.id.tv_wind));
        assertEquals("65%", text(normal, R.id.tv_humidity));
        assertEquals("05:40/18:30", text(normal, R.id.tv_sun));
    }

    @Test
    public void unknownIconCodeShowsThe01dIcon() throws Exception {
        start(WEATHER.replace("icon=10n", "icon=99x"));
        assertTrue(iconIs(normal, R.drawable.weather_icon_01d));
        // Proves the comparison tells icons apart, so the first check is not passing for any
        // bitmap.
        assertFalse(iconIs(normal, R.drawable.weather_icon_10n));
    }

    @Test
    public void tapOpensTheWeatherApp() throws Exception {
        start(WEATHER);
        for (int widget : new int[] {normal, big}) {
            shown(widget, R.id.rl_layout).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            // The tap must open the weather app's main activity, with this service's class name
            // and this app's package in the extras.
            assertEquals(new ComponentName(WeatherApp.PACKAGE, "com.brivanix.weather.weatherproject.activity.MainAppActivity"),
                    opened.getComponent());
            assertEquals(AIDLService.class.getName(), opened.getStringExtra("serviceName"));
            assertEquals(app.getPackageName(), opened.getStringExtra("packageName"));
        }
    }

    @Test
    public void withoutTheWeatherAppTheOverlayOpensTheNoDataScreen() throws Exception {
        // With no weather, start waits only for the refresh listeners.
        start(null);
        for (int widget : new int[] {normal, big}) {
            assertEquals(View.VISIBLE, shown(widget, R.id.iv_no_data).getVisibility());
            shown(widget, R.id.iv_no_data).performClick();
            assertEquals(new ComponentName(app, NoDataActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
        }
    }

    @Test
    public void noDataScreenSaysThereIsNoWeatherData() {
        NoDataActivity activity = Robolectric.buildActivity(NoDataActivity.class).setup().get();
        // Takes the layout's root view as the TextView that shows the no-data string.
        TextView text = (TextView) activity.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals(activity.getString(R.string.no_data), text.getText().toString());
    }

    @Test
    public void refreshShowsTheWeatherAppsNewWeather() throws Exception {
        start(WEATHER);
        write(WEATHER.replace("Lisbon", "Porto"));
        shown(normal, R.id.iv_refresh).performClick();
        // A tap on the normal widget alone must update both widgets.
        assertTrue(HomeScreen.until(() -> text(normal, R.id.tv_city).equals("Porto")
                && text(big, R.id.tv_city).equals("Porto")));
    }

    @Test
    public void refreshTapIsDroppedWhilePendingAndTakenAgainAfterAFailure() throws Exception {
        start(WEATHER);
        ((AIDLService) service.get()).mIsRefresh = true;
        shown(normal, R.id.iv_refresh).performClick();
        // A real sleep plus an idle gives any work posted by the tap time to run before the check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sent(Constant.WIDGET_CLICK_REFRESH_ACTION));

        // The fail broadcast is expected to clear the pending state, so the next tap sends the
        // refresh action again.
        app.sendBroadcast(new Intent("weather_fail_action"));
        shown(normal, R.id.iv_refresh).performClick();
        assertTrue(HomeScreen.until(() -> sent(Constant.WIDGET_CLICK_REFRESH_ACTION)));
    }

    @Test
    public void resultWithoutCurrentWeatherLeavesTheLastValues() throws Exception {
        start(WEATHER);
        // Without cityName, WeatherApp returns no current entry, only one day icon.
        write("dayIcons=01d\n");
        shown(normal, R.id.iv_refresh).performClick();
        // Waiting for weather_success_action makes sure the reread happened before the old values
        // are checked.
        assertTrue(HomeScreen.until(() -> sent("weather_success_action")));
        assertEquals("Lisbon", text(big, R.id.tv_city));
        assertEquals("23", text(normal, R.id.tv_temp));
        assertEquals("65%", text(normal, R.id.tv_humidity));
        assertTrue(iconIs(normal, R.drawable.weather_icon_10n));
    }

    @Test
    public void serviceStartsAgainAfterDestroy() throws Exception {
        start(WEATHER);
        service.destroy();
        service = null;
        // Destroy is expected to unbind from the weather app and start AIDLService again.
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(intent -> intent.getComponent().getClassName().equals(AIDLService.class.getName())));
        // No receiver may stay registered for click_refresh_3 once the service is gone.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("click_refresh_3")).isEmpty());
    }
}
