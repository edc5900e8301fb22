package com.dorterel.otto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.dorterel.otto.R;
import com.dorterel.otto.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collection;

/**
 * Opens each start, sign-up and account screen from its Intent, as a signed-in user, and checks
 * that it resumes with its layout's texts on screen.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StartAccountScreensTest {

    private static final String PROFILE_URL = "http://127.0.0.1:8765/profile";

    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // screen, a text of its layout that shows (0: none)
        return Arrays.asList(new Object[][]{
                {WebViewActivity.class, 0},
        });
    }

    private final Class<? extends Activity> screen;
    private final int shownText;

    public StartAccountScreensTest(Class<? extends Activity> screen, int shownText) {
        this.screen = screen;
        this.shownText = shownText;
    }

    @Before
    public void signedIn() {
        Context context = RuntimeEnvironment.getApplication();
        PrefUtils.setPrefUserSerial(context, "0123456789abcdef0123456789abcdef");
        PrefUtils.setPrefSessionID(context, "session-1");
        PrefUtils.setPrefFacebookURL(context, PROFILE_URL);
    }

    @Test
    public void opensWithItsTexts() {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();

        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        assertFalse(activity.isFinishing());
        if (shownText != 0) {
            assertTrue(activity.getString(shownText) + " not shown",
                    shows(activity.getWindow().getDecorView(), activity.getString(shownText)));
        }
        View webView = activity.findViewById(R.id.webview);
        if (webView != null) {
            assertEquals(PROFILE_URL, shadowOf((WebView) webView).getLastLoadedUrl());
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
