/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException: what every Play
 * services call here throws, as on a device without them.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
