// Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services need a repair
// (never thrown here, where there are none at all).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
