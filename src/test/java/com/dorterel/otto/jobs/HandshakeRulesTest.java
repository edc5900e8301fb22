package com.dorterel.otto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.handshake.FeedbackActivity;
import com.dorterel.otto.handshake.MapVicinityActivity;
import com.dorterel.otto.handshake.MapVicinityActivityWas;
import com.dorterel.otto.handshake.NearYouVicinityActivity;
import com.dorterel.otto.handshake.VicinityPartnerInfoActivity;
import com.dorterel.otto.handshake.WaitingForActivity;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.models.FeedbackLockDatumModel;
import com.dorterel.otto.ui.ContactReserveActivity;
import com.dorterel.otto.ui.FlasherActivity;
import com.dorterel.otto.ui.MapActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiPartnerQueryRespDone_GetMyTrips;
import com.dorterel.otto.zmainapp.MainActivity;
import com.google.android.gms.maps.GoogleMap;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the hand-shake jobs rest on: who is near, a declined match, the feedback lock. */
public class HandshakeRulesTest extends HandshakeTestBase {

    @Test
    public void aDriverGoingNowFlashesHisSignSeesNobodyThenTheRiderWhoCame() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lookingFor("rider", "");
        // as GoNowFragment leaves it
        PrefUtils.setPrefGonowMode(app, true);
        PrefUtils.setPrefDestFlasher(app, "Newark Airport");
        NearYouVicinityActivity nearYou = open(NearYouVicinityActivity.class,
                new Intent(app, NearYouVicinityActivity.class).putExtra("activity_mode", "rider"));
        assertEquals(View.VISIBLE, nearYou.findViewById(R.id.ll_flasher).getVisibility());
        nearYou.findViewById(R.id.ib_flasher).performClick();
        assertEquals("rider", next(nearYou, FlasherActivity.class).getStringExtra("activity_mode"));

        deviceMoves();
        MainLooper.idleUntil(() -> logged("startvicinity", "RAWresult: []"));
        nearYou.findViewById(R.id.fab_button).performClick();
        ActivityController<MapVicinityActivity> mapScreen = launch(MapVicinityActivity.class, next(nearYou, MapVicinityActivity.class));
        MapVicinityActivity map = mapScreen.get();
        assertEquals("Riders Near You", title(map));
        final GoogleMap googleMap = mapOf(map);
        assertEquals(0, googleMap.getMarkers().size());
        assertEquals(0, rows(HONKDBProvider.CONTENT_URI_VICINITY));

        // a rider near him finds him, and he her at his next look
        String seen = bo.post("startvicinity", "type", "driver", "lat", "40.7135", "lon", "-74.0065", "destination", "");
        assertEquals(ann.userserial, Backend.field(seen, "userserial"));
        assertEquals("Newark Airport", Backend.field(seen, "destination"));
        MainLooper.idleUntil(() -> googleMap.getMarkers().size() == 1);
        assertEquals("Bo K. / Rider ", googleMap.getMarkers().get(0).getTitle());
        googleMap.clickInfoWindow(googleMap.getMarkers().get(0));
        Intent info = next(map, VicinityPartnerInfoActivity.class);
        assertEquals(bo.userserial, info.getStringExtra("activity_mode"));
        assertEquals("rider", info.getStringExtra("type"));
        // the trip list's answer opens the partner's contact screen once
        EventBus.getDefault().post(new ApiPartnerQueryRespDone_GetMyTrips("done"));
        next(map, ContactReserveActivity.class);
        assertNull(shadowOf(map).getNextStartedActivity());

        // and so does the earlier map, which lets go of the location updates when it closes
        mapScreen.pause();
        ActivityController<MapVicinityActivityWas> was = launch(MapVicinityActivityWas.class, new Intent(app, MapVicinityActivityWas.class));
        EventBus.getDefault().post(new ApiPartnerQueryRespDone_GetMyTrips("done"));
        next(was.get(), ContactReserveActivity.class);
        assertNull(shadowOf(was.get()).getNextStartedActivity());
        was.pause().stop().destroy();
        assertFalse(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners().contains(was.get()));
        mapScreen.resume();
    }

    @Test
    public void withoutALocationPermissionTheMapStillOpensAndAsksForOne() {
        lookingFor("driver", "");
        // no origin yet, as a new install leaves it
        PrefUtils.setPrefOlat(app, " ");
        PrefUtils.setPrefOlon(app, " ");
        MapVicinityActivity map = open(MapVicinityActivity.class, new Intent(app, MapVicinityActivity.class));
        assertEquals("Active Drivers Near You", title(map));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        // and so does its earlier version
        MapVicinityActivityWas was = open(MapVicinityActivityWas.class, new Intent(app, MapVicinityActivityWas.class));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(was).getLastRequestedPermission().requestedPermissions[0]);
        // and the on-street board
        MapActivity board = open(MapActivity.class, new Intent(app, MapActivity.class));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(board).getLastRequestedPermission().requestedPermissions[0]);
        // turned before their maps have loaded, both hand-shake maps keep their state
        Robolectric.buildActivity(MapVicinityActivity.class).create().saveInstanceState(new Bundle()).destroy();
        Robolectric.buildActivity(MapVicinityActivityWas.class).create().saveInstanceState(new Bundle()).destroy();
    }

    @Test
    public void aDeclinedMatchIsToldAndTheRiderWaitsAgain() {
        lookingFor("driver", bo.userserial);
        WaitingForActivity waiting = open(WaitingForActivity.class, new Intent(app, WaitingForActivity.class)
                .putExtra("activity_mode", "driver").putExtra("partnerserial", bo.userserial));
        MainLooper.idleUntil(() -> bo.post("checkforrider", "partnerserial", ann.userserial).contains("\"active\": \"1\""));
        // Bo takes another rider
        Backend.Member cy = member("cy@example.com", "Cy", "Day");
        cy.post("startmatch", "partnerserial", bo.userserial, "type", "driver");
        bo.post("confirmpartner", "tripserial",
                Backend.field(bo.post("checkforrider", "partnerserial", cy.userserial), "tripserial"), "type", "rider");

        alarmsGoOff();
        MainLooper.idleUntil(waiting::isFinishing);
        assertEquals("Match declined.", ShadowToast.getTextOfLatestToast());
        Intent again = shadowOf(waiting).getNextStartedActivity();
        assertEquals(WaitingForActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("driver", again.getStringExtra("activity_mode"));
        assertNull(shadowOf(waiting).getNextStartedActivity());
    }

    @Test
    public void theFeedbackLockBringsTheRiderFromMainUntilSheRates() {
        String trip = Backend.field(ann.post("startmatch", "partnerserial", bo.userserial, "type", "driver"), "tripserial");
        bo.post("confirmpartner", "tripserial", trip, "type", "rider");
        ann.post("confirmpartner", "tripserial", trip, "type", "driver");
        bo.post("endtrip", "tripserial", trip, "type", "rider");
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // not the first start of the app
        PrefUtils.setPrefFirstInstalled(app, false);

        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        Intent locked = next(main, FeedbackActivity.class);
        assertEquals("feedbacklock", locked.getStringExtra("activity_mode"));
        // a rotation keeps the lock
        FeedbackActivity feedback = launch(FeedbackActivity.class, locked).recreate().get();
        assertEquals("Driver Feedback", title(feedback));
        MainLooper.idleUntil(() -> text(feedback, R.id.tv_driver_name).equals("Rate your trip with Bo K"));
        ((CheckBox) feedback.findViewById(R.id.cb_thumbsdown)).setChecked(true);
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.str_please_provide_brief_comments_about_), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(feedback).getNextStartedActivity()) != null; ) {
            assertFalse("OK goes back to the form", String.valueOf(started.getComponent()).contains(MainActivity.class.getName()));
        }
        ((EditText) feedback.findViewById(R.id.et_comments)).setText("Late by twenty minutes");
        feedback.findViewById(R.id.btn_submit).performClick();
        MainLooper.idleUntil(() -> Backend.post("getusercomments", "userserial", bo.userserial).contains("Late by twenty"));
        assertEquals("0", Backend.field(Backend.post("getusercomments", "userserial", bo.userserial), "thumb"));

        EventBus.getDefault().removeStickyEvent(FeedbackLockDatumModel.class);
        MainActivity again = open(MainActivity.class, new Intent(app, MainActivity.class));
        MainLooper.idleUntil(() -> EventBus.getDefault().getStickyEvent(FeedbackLockDatumModel.class) != null);
        assertEquals("n", EventBus.getDefault().getStickyEvent(FeedbackLockDatumModel.class).getFeedbacklock());
        for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains(FeedbackActivity.class.getName()));
        }
    }
}
