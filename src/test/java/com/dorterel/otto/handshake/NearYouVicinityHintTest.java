/*
 * Opens the vicinity screen in rider mode and taps the hint button. The button must be GONE at
 * once, with an ImageView appended as the last child of the content frame. After 300 ms the
 * picture must have moved upward, and after one more second it must have been removed, bringing
 * the child count back to its value before the tap.
 */
package com.dorterel.otto.handshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The secure-start hint button flies off when tapped: a picture of it leaves, the button is gone. */
@RunWith(RobolectricTestRunner.class)
public class NearYouVicinityHintTest {

    @Test
    public void theHintFliesOffWhenTapped() {
        ActivityController<NearYouVicinityActivity> controller = Robolectric.buildActivity(NearYouVicinityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NearYouVicinityActivity.class)
                        .putExtra(NearYouVicinityActivity.ACTIVITY_MODE, "rider")).setup();
        // A condition that always holds runs a single idle pass of the main looper and returns.
        MainLooper.idleUntil(() -> true);
        View hint = controller.get().findViewById(R.id.btn_animate);
        ViewGroup content = (ViewGroup) controller.get().findViewById(android.R.id.content);
        // Counted before the tap, so the end of the test can check that the picture was removed
        // again.
        int children = content.getChildCount();

        hint.performClick();
        // The picture is the newest child of the content frame, appended by the tap.
        View picture = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.GONE, hint.getVisibility());
        assertTrue(picture instanceof ImageView);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A negative translationY means the picture has moved up from where it started.
        assertTrue(picture.getTranslationY() < 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(children, content.getChildCount());
        controller.pause().stop().destroy();
    }
}
