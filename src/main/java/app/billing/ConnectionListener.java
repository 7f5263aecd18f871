package app.billing;

import com.lanrania.sdk.iap.c_2;

/**
 * onFailed carries the result, while onConnected carries nothing.
 */
public interface ConnectionListener {

    void onConnected();

    void onFailed(c_2 result);
}
