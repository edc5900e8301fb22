package com.dorterel.otto.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.util.PrefUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;


import ifon.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * What the hand-shake tests share: Ann uses the app, Bo is the other person (a driver for her as a
 * rider, a rider for her as a driver), a client of the backend of his own; the screens and services
 * a test opened are closed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HandshakeTestBase {

    private static final List<ActivityController<?>> SCREENS = new ArrayList<ActivityController<?>>();
    private static final List<ServiceController<?>> SERVICES = new ArrayList<ServiceController<?>>();

    final Application app = RuntimeEnvironment.getApplication();
    BackendServer server;
    Backend.Member ann;
    Backend.Member bo;

    @Before
    public void setUp() {
        server = Backend.fresh();
        ann = signedIn("ann@example.com", "Ann", "Lee");
        bo = member("bo@example.com", "Bo", "Kay");
    }

    /** Pauses and destroys what a test opened, so nothing of it hears the next test's events. */
    @After
    public void tearDown() {
        for (ActivityController<?> screen : SCREENS) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        for (ServiceController<?> service : SERVICES) {
            service.destroy();
        }
        SCREENS.clear();
        SERVICES.clear();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** Another member, with the profile the sign-up steps leave. */
    static Backend.Member member(String email, String first, String last) {
        Backend.Member m = new Backend.Member(email, "secret1");
        m.post("adduserinfo", "firstname", first, "lastname", last, "phone", "2015550100", "email", email,
                "gender", "M", "smokes", "N", "comments", "");
        return m;
    }

    /** The app's user, with the prefs a sign-in leaves. */
    Backend.Member signedIn(String email, String first, String last) {
        Backend.Member m = member(email, first, last);
        PrefUtils.setPrefSessionID(app, m.sessionid);
        PrefUtils.setPrefUserSerial(app, m.userserial);
        PrefUtils.setPrefPassword(app, "secret1");
        PrefUtils.setPrefSendFrom(app, email);
        return m;
    }

    /** The prefs GetARideActivity leaves for a rider ("driver": she looks for one) or a driver. */
    void lookingFor(String role, String partnerserial) {
        PrefUtils.setPrefRequestor(app, role.equals("driver") ? "rider" : "driver");
        PrefUtils.setPrefStartVicinityMode(app, role);
        PrefUtils.setPrefWaiting4PartnerSerial(app, partnerserial);
    }

    static <A extends Activity> ActivityController<A> launch(Class<A> screen, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        SCREENS.add(controller);
        return controller;
    }

    static <A extends Activity> A open(Class<A> screen, Intent intent) {
        return launch(screen, intent).get();
    }

    /** The Intent by which a screen opened the given one, once the app got there. */
    static Intent next(final Activity from, final Class<? extends Activity> screen) {
        final Intent[] started = new Intent[1];
        MainLooper.idleUntil(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            started[0] = i != null && i.getComponent().getClassName().equals(screen.getName()) ? i : started[0];
            return started[0] != null;
        });
        return started[0];
    }

    /** Runs the services the app asked for, as the system would. */
    void runStartedServices() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                ServiceController<? extends Service> service = Robolectric.buildService(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent);
                service.create().startCommand(0, 1);
                SERVICES.add(service);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The time of the app's repeating alarms comes: their services run. */
    void alarmsGoOff() {
        final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // the screen schedules its alarm once its own request is answered
        MainLooper.idleUntil(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            try {
                alarm.operation.send();
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
        runStartedServices();
    }

    /** Two fixes of the device near 40.7128,-74.0060: the second starts the vicinity polling. */
    void deviceMoves() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 1; i <= 2; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(40.7128);
            fix.setLongitude(-74.0060 + i / 10000.0);
            fix.setTime(i * 60000L);
            fix.setElapsedRealtimeNanos(i * 60000000000L);
            shadowOf(lm).simulateLocation(fix);
            MainLooper.idleUntil(() -> true);
        }
        runStartedServices();
    }

    static GoogleMap mapOf(FragmentActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        MainLooper.idleUntil(() -> map[0] != null);
        return map[0];
    }

    static String title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_text_dialog)).getText().toString();
    }

    /** The prefs the check-for answer leaves for the trip with Bo. */
    String checkedFor(String trip) {
        PrefUtils.setPrefHandshakeTserial(app, trip);
        PrefUtils.setPrefTripSerial(app, trip);
        PrefUtils.setPrefSmsPartnerSerial(app, bo.userserial);
        return trip;
    }

    /** Ann has asked for Bo as her driver and Bo has confirmed her. */
    String boConfirmedAnn() {
        String trip = Backend.field(ann.post("startmatch", "partnerserial", bo.userserial, "type", "driver"), "tripserial");
        bo.post("confirmpartner", "tripserial", trip, "type", "rider");
        return checkedFor(trip);
    }

    static View find(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    static boolean photoIsThere(String url) {
        try {
            return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode() == 200;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    int rows(Uri table) {
        try (Cursor c = app.getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Whether the app logged an answer of this endpoint holding the text. */
    boolean logged(String endpoint, String text) {
        try (Cursor c = app.getContentResolver().query(HONKDBProvider.CONTENT_URI_LOGS,
                null, "source = ? AND message LIKE ? AND message LIKE ?", new String[]{"JSON", endpoint + "%", "%" + text + "%"}, null)) {
            return c.getCount() > 0;
        }
    }
}
