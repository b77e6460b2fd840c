/*
 * Sends calls over an IBinder. Each of the four methods writes a RemoteObjectBinder, a name and
 * further arguments. It then turns the reply's strong binder into a RemoteObject through
 * RemoteObjectBinder.asInterface. The methods differ only in the number passed to b with the data
 * and in their trailing arguments.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.G_2;

import parcels.ParcelWriter;
import remote.RemoteObject;
import remote.RemoteObjectBinder;

public final class DynamiteLoaderProxy extends G_2 {

    public DynamiteLoaderProxy(IBinder binder, String descriptor, int code) {
        super(binder, descriptor, code);
    }

    public final RemoteObject createModule(RemoteObjectBinder wrapper, String name, int value) throws RemoteException {
        Parcel data = m();
        // A Parcel is read back sequentially, so the order must stay as it is: wrapper, then name,
        // then int.
        ParcelWriter.writeStrongInterface(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        Parcel reply = b(4, data);
        RemoteObject result = RemoteObjectBinder.asInterface(reply.readStrongBinder());
        // The reply is recycled only after its binder has been read, because reading from a
        // recycled Parcel is invalid.
        reply.recycle();
        return result;
    }

    public final RemoteObject createModuleWithOptions(RemoteObjectBinder wrapper, String name, boolean flag, long value) throws RemoteException {
        Parcel data = m();
        ParcelWriter.writeStrongInterface(data, wrapper);
        data.writeString(name);
        // The flag travels as int 1 or 0, and the receiving side reads it as an int before the
        // long.
        data.writeInt(flag ? 1 : 0);
        data.writeLong(value);
        Parcel reply = b(7, data);
        RemoteObject result = RemoteObjectBinder.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final RemoteObject createModuleBase(RemoteObjectBinder wrapper, String name, int value) throws RemoteException {
        Parcel data = m();
        ParcelWriter.writeStrongInterface(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        Parcel reply = b(2, data);
        RemoteObject result = RemoteObjectBinder.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final RemoteObject createModuleWithSource(RemoteObjectBinder wrapper, String name, int value, RemoteObjectBinder sourceWrapper) throws RemoteException {
        Parcel data = m();
        ParcelWriter.writeStrongInterface(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        // The second wrapper goes last, after the int.
        ParcelWriter.writeStrongInterface(data, sourceWrapper);
        Parcel reply = b(8, data);
        RemoteObject result = RemoteObjectBinder.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
