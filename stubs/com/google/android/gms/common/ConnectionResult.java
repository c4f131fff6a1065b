// Stand-in for Play services' ConnectionResult (only passed to onConnectionFailed).
package com.google.android.gms.common;

public final class ConnectionResult {
}
