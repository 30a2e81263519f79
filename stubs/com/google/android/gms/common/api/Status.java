/* Stand-in for Play services' com.google.android.gms.common.api.Status: a status code and message. */
package com.google.android.gms.common.api;

public final class Status {
    final int statusCode;
    final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
