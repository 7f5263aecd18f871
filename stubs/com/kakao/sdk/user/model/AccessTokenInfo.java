// Stand-in for the Kakao SDK v2 token info (user id only).
package com.kakao.sdk.user.model;

public class AccessTokenInfo {
    private final Long id;

    public AccessTokenInfo(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
