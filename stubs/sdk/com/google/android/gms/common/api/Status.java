// Stand-in for Google Play services common (not served here): a call's status code and message.
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final int SUCCESS = 0, NETWORK_ERROR = 7, ERROR = 13;
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
