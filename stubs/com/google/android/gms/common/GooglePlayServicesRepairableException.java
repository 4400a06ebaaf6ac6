// Stand-in for Play services' exception: Play services needs an update.
package com.google.android.gms.common;

/**
 * No status code or repair intent, unlike Play services'.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
