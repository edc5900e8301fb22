package com.dorterel.otto.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ReturnPhotoEvent;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

/**
 * Takes one photo through the device's camera app and hands it back by EventBus: the photo is
 * stored as Base64 in the PrefUtils slot named by the "whichCamera" extra ("camera name", e.g.
 * "front droid"), then a sticky ReturnPhotoEvent is posted, with "CANCEL" when no photo came back.
 */
public class SelfieActivity extends Activity {

    private static final String TAG = SelfieActivity.class.getSimpleName();
    public static final String WHICH_CAMERA = "whichCamera";
    public static final String CANCEL = "CANCEL";
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    protected String whichCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);

        whichCamera = getIntent().getStringExtra(WHICH_CAMERA);
        if (whichCamera == null) {
            whichCamera = "";
        }
        PrefUtils.setPrefWhichCamera(getBaseContext(), whichCamera);

        // A recreated screen is already waiting for the camera's answer.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap photo = null;
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && data != null) {
            photo = data.getParcelableExtra("data");
        }
        if (PrefUtils.getPrefBugIssue(getBaseContext())) {
            Crashlytics.log(Log.ERROR, TAG, whichCamera + (photo == null ? ": no photo" : ": photo taken"));
        }

        if (photo == null) {
            returnPhoto(CANCEL);
        } else {
            storePhoto(whichCamera.substring(whichCamera.lastIndexOf(' ') + 1), photo);
            returnPhoto(whichCamera);
        }
        finish();
    }

    /**
     * The slot per photo name: "droid" the smiling account photo, "droidselfie" the serious one,
     * "car" the car.
     */
    protected void storePhoto(String name, Bitmap photo) {
        String image = SecurityPhotosFragment.encodeTobase64(photo);
        switch (name) {
            case "droid":
                PrefUtils.setPrefAccountImage(getBaseContext(), image);
                break;
            case "droidselfie":
                PrefUtils.setPrefSeriousImage(getBaseContext(), image);
                break;
            case "car":
                PrefUtils.setPrefCarImage(getBaseContext(), image);
                break;
            default:
                break;
        }
    }

    protected void returnPhoto(String message) {
        EventBus.getDefault().postSticky(new ReturnPhotoEvent(message));
    }
}
