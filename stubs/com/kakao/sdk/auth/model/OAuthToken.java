// Stand-in for the Kakao SDK v2 login token.
package com.kakao.sdk.auth.model;

public class OAuthToken {
}
