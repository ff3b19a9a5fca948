package homescreen;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the home screen, which hosts the widgets. Robolectric's ShadowAppWidgetManager
 * places widgets and keeps the views of each one's last update, which it draws again when the
 * phone is rotated, but ignores partiallyUpdateAppWidget: this shadow (turned on in
 * robolectric.properties) merges such an update into the views kept of each widget, on the main
 * thread, as the system and a home screen do. Robolectric only records startService:
 * runStartedService runs the service that the widgets asked for.
 */
@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {
    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<Integer, ?> widgets = ReflectionHelpers.getField(this, "widgetInfos");
            for (int id : appWidgetIds) {
                RemoteViews kept = ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
                kept.mergeRemoteViews(views);
                updateAppWidget(id, kept);
            }
        });
    }

    /** Places a widget of the provider with its layout, and returns its id. */
    public static int place(Class<? extends AppWidgetProvider> provider, int layout) {
        return shadowOf(AppWidgetManager.getInstance(getApplication())).createWidget(provider, layout);
    }

    /** What the widget with this id shows. */
    public static View view(int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(getApplication())).getViewFor(widgetId);
    }

    /** Runs the app's service that the placed widgets asked to start. */
    @SuppressWarnings("unchecked")
    public static ServiceController<Service> runStartedService() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(getApplication()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component.getPackageName().equals(getApplication().getPackageName())) {
                Class<Service> service = (Class<Service>) Class.forName(component.getClassName());
                return Robolectric.buildService(service, intent).create().startCommand(0, 1);
            }
        }
        return null;
    }

    /** Runs the main thread until shown holds, for 10 s at the most; whether it does. */
    public static boolean until(BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shown.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
