// Stand-in for Google's app-indexing API (not served): the API token a GoogleApiClient is built
// with. Nothing is indexed here.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api();
}
