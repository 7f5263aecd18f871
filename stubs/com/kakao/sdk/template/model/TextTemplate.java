// Stand-in for the Kakao SDK v2 text message template.
package com.kakao.sdk.template.model;

import java.util.List;

public class TextTemplate {
    private final String text;
    private final Link link;

    public TextTemplate(String text, Link link, List<?> buttons, String buttonTitle) {
        this.text = text;
        this.link = link;
    }

    public String getText() {
        return text;
    }

    public Link getLink() {
        return link;
    }
}
