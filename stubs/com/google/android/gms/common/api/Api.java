// Stand-in for Play services' Api handle (only passed to GoogleApiClient.Builder.addApi).
package com.google.android.gms.common.api;

public final class Api {
}
