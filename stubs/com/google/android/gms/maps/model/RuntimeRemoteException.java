// Stand-in for Google Maps (com.google.android.gms.maps): RuntimeRemoteException, the unchecked
// wrapper of a RemoteException from the map renderer.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException e) {
        super(e);
    }
}
