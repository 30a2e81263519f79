/* Stand-in for Play services' com.google.android.gms.common.api.ApiException: a failure carrying a Status. */
package com.google.android.gms.common.api;

/**
 * No getStatusCode here, unlike Play services' ApiException.
 */
public class ApiException extends Exception {
    public ApiException(Status status) {
        super(status.statusCode + ": " + (status.statusMessage != null ? status.statusMessage : ""));
    }
}
