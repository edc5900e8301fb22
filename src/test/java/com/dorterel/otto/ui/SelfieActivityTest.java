/*
 * Checks the photo screens that hand a capture request to a camera app. `shoot` starts a screen
 * with a camera label, answers the capture request with a bitmap or a cancel, and expects the
 * screen to finish. The tests then read which pref holds the base64 photo and which sticky event
 * carries the label back to the caller. A cancel posts `CANCEL` and leaves the car photo pref at
 * `N`.
 */
package com.dorterel.otto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.dorterel.otto.squarecamera.CameraActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ReturnPhotoEvent;
import com.dorterel.otto.util.eventbus.UnReturnPhotoEvent;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelfieActivityTest {

    @Before
    public void noPhotoYet() {
        // Sticky events stay on the default bus between tests, so they are cleared before each
        // test reads its own.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Starts the screen as its caller does and answers the camera app's request with a photo. */
    private static <A extends SelfieActivity> A shoot(Class<A> screen, String whichCamera, Bitmap photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("whichCamera", whichCamera);
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Setup alone is expected to have started the camera request for a result.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // With a photo, the answer is RESULT_OK with the bitmap in the `data` extra; with none, it
        // is RESULT_CANCELED and no Intent.
        shadowOf(activity).receiveResult(camera, photo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                photo == null ? null : new Intent().putExtra("data", photo));
        // Each screen is expected to finish itself once the result is in.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void thePhotoGoesToTheSlotItsCallerReads() {
        // A 40 by 30 bitmap; the decoded width of 40 shows this screen stores it uncropped.
        SelfieActivity selfie = shoot(SelfieActivity.class, "front droidselfie", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        assertEquals(40, SecurityPhotosFragment.decodeBase64(PrefUtils.getPrefSeriousImage(selfie)).getWidth());
        // The sticky event's message echoes the `whichCamera` label, which lets the caller tell
        // which photo came back.
        assertEquals("front droidselfie", EventBus.getDefault().getStickyEvent(ReturnPhotoEvent.class).message);

        // The Un- variant is expected to use its own pref and its own event type, so the two
        // callers do not read each other's photo.
        UnSelfieActivity partner = shoot(UnSelfieActivity.class, "back droidplate", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        assertEquals(30, SecurityPhotosFragment.decodeBase64(PrefUtils.getPrefSecureStartDriverLicImage(partner)).getHeight());
        assertEquals("back droidplate", EventBus.getDefault().getStickyEvent(UnReturnPhotoEvent.class).message);
    }

    @Test
    public void theLicenceCameraKeepsTheCentreSquare() {
        // No label is passed here.
        CameraActivity camera = shoot(CameraActivity.class, null, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        Bitmap square = SecurityPhotosFragment.decodeBase64(PrefUtils.getPrefSquareImage(camera));
        // The 40 by 30 photo comes back 30 by 30, a square the size of its shorter side.
        assertEquals(30, square.getWidth());
        assertEquals(30, square.getHeight());
    }

    @Test
    public void noPhotoFromTheCameraReturnsCancel() {
        // A null photo makes `shoot` send a cancel.
        SelfieActivity selfie = shoot(SelfieActivity.class, "back car", null);
        assertEquals("CANCEL", EventBus.getDefault().getStickyEvent(ReturnPhotoEvent.class).message);
        // The car photo pref is expected to read `N` after a cancelled capture.
        assertEquals("N", PrefUtils.getPrefCarImage(selfie));
    }
}
