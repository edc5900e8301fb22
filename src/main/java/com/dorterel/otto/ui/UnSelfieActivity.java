package com.dorterel.otto.ui;

import android.graphics.Bitmap;

import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.UnReturnPhotoEvent;

import de.greenrobot.event.EventBus;

/**
 * SelfieActivity for the partner photos of UnRegisteredDriverActivity: its own PrefUtils slots and
 * an UnReturnPhotoEvent, so the security-photo screens do not take these photos for their own.
 */
public class UnSelfieActivity extends SelfieActivity {

    /**
     * "droidpartner" the driver, "droidpartnercar" the car, "droidplate" the licence plate.
     */
    @Override
    protected void storePhoto(String name, Bitmap photo) {
        String image = SecurityPhotosFragment.encodeTobase64(photo);
        switch (name) {
            case "droidpartner":
                PrefUtils.setPrefSecureStartDriverImage(getBaseContext(), image);
                break;
            case "droidpartnercar":
                PrefUtils.setPrefSecureStartCarImage(getBaseContext(), image);
                break;
            case "droidplate":
                PrefUtils.setPrefSecureStartDriverLicImage(getBaseContext(), image);
                break;
            default:
                break;
        }
    }

    @Override
    protected void returnPhoto(String message) {
        EventBus.getDefault().postSticky(new UnReturnPhotoEvent(message));
    }
}
