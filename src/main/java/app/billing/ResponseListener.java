package app.billing;

import com.lanrania.sdk.iap.c_2;

/**
 * Carries only the result value, with no other data.
 */
public interface ResponseListener {

    void onResponse(c_2 result);
}
