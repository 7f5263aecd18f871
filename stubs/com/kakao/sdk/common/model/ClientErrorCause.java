// Stand-in for the Kakao SDK v2 error cause enum (only the causes the stand-ins raise).
package com.kakao.sdk.common.model;

public enum ClientErrorCause {
    Cancelled, TokenNotFound
}
