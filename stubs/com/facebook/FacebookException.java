// Stand-in for the Facebook SDK 9.x error.
package com.facebook;

public class FacebookException extends RuntimeException {
}
