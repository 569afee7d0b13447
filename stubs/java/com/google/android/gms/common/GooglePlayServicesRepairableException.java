/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException (no Play services
 * here, so it is never thrown).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
