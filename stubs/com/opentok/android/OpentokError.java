// Stand-in for the OpenTok Android SDK (OpentokError): the error a stand-in session reports to its listener.
package com.opentok.android;

public class OpentokError {
    public enum ErrorCode { InvalidSessionId, AuthorizationFailure }

    private final ErrorCode errorCode;
    private final String message;

    OpentokError(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
