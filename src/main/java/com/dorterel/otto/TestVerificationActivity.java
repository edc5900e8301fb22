/*
 * In onCreate, this activity logs a Flurry event under the class name and reads the bug-issue
 * preference. If that flag is set, it writes a Crashlytics breadcrumb. It then inflates the
 * verification layout and stores itself as context.
 */
package com.dorterel.otto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.util.PrefUtils;
import com.flurry.android.FlurryAgent;
import com.loopj.android.http.RequestParams;

@SuppressLint("NewApi")
public class TestVerificationActivity extends Activity
{
    /**
     * Tag.
     */
    private static final String TAG                     = TestVerificationActivity.class.getSimpleName();
    /**
     * TAG KEY.
     */
    private static final String PREF_BUG_ISSUE          = "PREF_BUG_ISSUE";

    private boolean pref_bug_issue;

    String encodedString, filename;

    private static int RESULT_LOAD_IMG = 1;

    String picturePath;
    String pathToImageFile;
    RequestParams params = new RequestParams();
    String aString = "";

    static String accountpic = "/Download/droidcar.jpg";
    byte[] byte_arr;

    Bitmap bitmap;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
        // The flag is read once per creation and gates the Crashlytics call below.
        this.pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (this.pref_bug_issue) {
            // Priority 6 matches Android's error log level, and logging before setContentView
            // records the entry even if inflation throws.
            Crashlytics.log(6, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_verification);
        // context refers to this activity itself.
        context = this;

    }


}
