package homescreen;

import static org.robolectric.RuntimeEnvironment.getApplication;

import android.app.Service;
import android.view.View;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.WeatherApp;
import com.brivanix.weather.weatherproject.bean.R;
import com.brivanix.weather.weatherproject.bean.appwidgets.WeatherBigWidget;
import com.brivanix.weather.weatherproject.bean.appwidgets.WeatherNormalWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

/**
 * The start: does the home screen's part under Robolectric. Installs the weather-app stand-in with
 * the weather file named by -Dweather (none given: the phone has no weather app), places both
 * widgets, runs the service that they start, and prints what each widget shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final int[] TEXTS = {R.id.tv_temp, R.id.tv_city, R.id.tv_description, R.id.tv_wind,
            R.id.tv_sun, R.id.tv_humidity};

    @Test
    public void start() throws Exception {
        String weather = System.getProperty("weather", "");
        if (!weather.isEmpty()) {
            WeatherApp.install(getApplication(), new File(weather));
        }
        View normal = HomeScreen.view(HomeScreen.place(WeatherNormalWidget.class, R.layout.weather_normal_widget));
        View big = HomeScreen.view(HomeScreen.place(WeatherBigWidget.class, R.layout.weather_big_widget));
        ServiceController<Service> service = HomeScreen.runStartedService();
        HomeScreen.until(() -> normal.findViewById(R.id.iv_refresh).hasOnClickListeners()
                && big.findViewById(R.id.iv_refresh).hasOnClickListeners());
        print("normal", normal);
        print("big", big);
        service.destroy();
    }

    private static void print(String name, View widget) {
        System.out.println(name + " widget:");
        for (int id : TEXTS) {
            TextView text = widget.findViewById(id);
            // findViewById gives null for ids missing from a widget's layout, so texts the big
            // widget lacks are skipped instead of printed.
            if (text != null) {
                System.out.println("  " + widget.getResources().getResourceEntryName(id) + ": " + text.getText());
            }
        }
        boolean noData = widget.findViewById(R.id.iv_no_data).getVisibility() == View.VISIBLE;
        System.out.println("  no-data overlay: " + (noData ? "shown" : "hidden"));
    }
}
