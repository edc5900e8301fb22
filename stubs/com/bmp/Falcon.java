// Stand-in for the screenshot library under the package the app imports (not served): hands on
// to the served com.jraska.falcon.Falcon.
package com.bmp;

import android.app.Activity;

import java.io.File;

public class Falcon {

    public static void takeScreenshot(Activity activity, File toFile) {
        com.jraska.falcon.Falcon.takeScreenshot(activity, toFile);
    }
}
