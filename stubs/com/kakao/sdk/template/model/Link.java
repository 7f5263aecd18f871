// Stand-in for the Kakao SDK v2 template link.
package com.kakao.sdk.template.model;

public class Link {
    private final String webUrl;

    public Link(String webUrl, String mobileWebUrl) {
        this.webUrl = webUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
