package com.dorterel.otto.squarecamera;

import android.graphics.Bitmap;

import com.dorterel.otto.ui.SecurityPhotosFragment;
import com.dorterel.otto.ui.SelfieActivity;
import com.dorterel.otto.util.PrefUtils;

/**
 * The driver's licence camera of SecurityPhotosFragment: the photo is cut to its centre square and
 * stored as the square image, then a ReturnPhotoEvent is posted as for SelfieActivity.
 */
public class CameraActivity extends SelfieActivity {

    @Override
    protected void storePhoto(String name, Bitmap photo) {
        int side = Math.min(photo.getWidth(), photo.getHeight());
        Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
        PrefUtils.setPrefSquareImage(getBaseContext(), SecurityPhotosFragment.encodeTobase64(square));
    }
}
