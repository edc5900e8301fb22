// Stand-in for Foam's Application (a monitoring wrapper, not served): a plain Application that
// starts no outside monitoring service.
package com.percolate.foam;

import android.app.Application;

public class FoamApplication extends Application {
}
