// Stand-in for Google Play services' Status: the outcome of a call (0 success, else an error code).
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;
    public static final int INTERNAL_ERROR = 8;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
