package app.billing;

import com.lanrania.sdk.iap.c_2;

/**
 * The token is passed back with the result, so each result can be matched to its consume call.
 */
public interface TokenListener {

    void onTokenConsumed(c_2 result, String token);
}
