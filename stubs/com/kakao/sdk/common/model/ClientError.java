// Stand-in for the Kakao SDK v2 client-side error.
package com.kakao.sdk.common.model;

public class ClientError extends RuntimeException {
    private final ClientErrorCause reason;

    public ClientError(ClientErrorCause reason, String msg) {
        super(msg);
        this.reason = reason;
    }

    public ClientErrorCause getReason() {
        return reason;
    }
}
