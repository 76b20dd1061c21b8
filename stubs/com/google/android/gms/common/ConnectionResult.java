/* Stand-in for Google Sign-In (the real Play services are a sign-in service that cannot answer here): only the members the app calls. */
package com.google.android.gms.common;

public class ConnectionResult {
}
