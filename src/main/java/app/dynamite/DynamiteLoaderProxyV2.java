/*
 * Makes two module-loading calls over an IBinder, and both write the same parcel layout: a
 * RemoteObjectBinder, a name, an int and a second RemoteObjectBinder. The reply's strong binder
 * becomes a RemoteObject.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.G_2;

import parcels.ParcelWriter;
import remote.RemoteObject;
import remote.RemoteObjectBinder;

public final class DynamiteLoaderProxyV2 extends G_2 {

    public DynamiteLoaderProxyV2(IBinder binder, String descriptor, int code) {
        super(binder, descriptor, code);
    }

    public final RemoteObject loadModule(RemoteObjectBinder wrapper, String name, int value, RemoteObjectBinder sourceWrapper) throws RemoteException {
        Parcel data = m();
        // The write order must match what the receiving side reads.
        ParcelWriter.writeStrongInterface(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        ParcelWriter.writeStrongInterface(data, sourceWrapper);
        // This is the same as loadModuleWithSource except that it passes the number 2 to b instead
        // of 3.
        Parcel reply = b(2, data);
        RemoteObject result = RemoteObjectBinder.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final RemoteObject loadModuleWithSource(RemoteObjectBinder wrapper, String name, int value, RemoteObjectBinder sourceWrapper) throws RemoteException {
        Parcel data = m();
        ParcelWriter.writeStrongInterface(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        ParcelWriter.writeStrongInterface(data, sourceWrapper);
        Parcel reply = b(3, data);
        RemoteObject result = RemoteObjectBinder.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
