// Stand-in for the store's in-app billing service interface (AIDL). The store service is not
// present here; asInterface accepts only an in-process implementation.
package aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface BillingService extends IInterface {
    String DESCRIPTOR = "aidl.BillingService";

    int isBillingSupported(int apiVersion, String packageName, String type, Bundle extraParams) throws RemoteException;

    Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName, String productType,
                             String developerPayload, Bundle extraParams) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey, Bundle extraParams) throws RemoteException;

    Bundle consume(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) throws RemoteException;

    Bundle requestStoreInfo(int apiVersion, String packageName, Bundle extraParams) throws RemoteException;

    final class BillingServiceStub {
        public static BillingService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, where an AIDL-generated asInterface
            // would wrap it in a proxy, so callers treat the service as absent.
            return local instanceof BillingService ? (BillingService) local : null;
        }
    }
}
