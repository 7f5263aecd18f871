// Stand-in for the store SDK's internal exception (an error code, e.g. store service not found).
package com.lanrania.sdk.base;

public class InternalException extends Exception {
    private final int errorCode;

    public InternalException(int errorCode) {
        super("internal error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
