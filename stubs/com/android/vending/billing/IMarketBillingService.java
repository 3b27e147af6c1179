// Stand-in for the store's in-app billing service interface (Android Market's AIDL
// com.android.vending.billing.IMarketBillingService): one call, sendBillingRequest(Bundle). Only an
// in-process binder is understood (Stub.asInterface of a local Stub); there is no remote proxy here.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {

    Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

    /**
     * There is no onTransact override, so a transact() on this binder is not unmarshalled into
     * sendBillingRequest, as the AIDL-generated Stub's would be.
     */
    abstract class Stub extends Binder implements IMarketBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface behind a binder, or null (no binder, or one that is not a local store). */
        public static IMarketBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMarketBillingService) {
                return (IMarketBillingService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
