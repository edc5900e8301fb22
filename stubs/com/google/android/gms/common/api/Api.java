// Stand-in for Google Play services' Api (the services need their app on the device, which no
// host here has): the token of an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
}
