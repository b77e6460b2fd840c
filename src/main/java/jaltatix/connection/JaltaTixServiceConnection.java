/*
 * Toggles the flag d on the JaltaTix given to the constructor: onServiceConnected sets it to true
 * and onServiceDisconnected sets it to false. Before setting the flag, the connect callback reads
 * AppIronServiceStub.mode and checks the binder for a local IAppIronService, but neither result
 * changes what happens to the flag.
 */
package jaltatix.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import aidl.AppIronServiceStub;
import aidl.IAppIronService;

import com.barun.jaltatix.android.JaltaTix;

public final class JaltaTixServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        final int mode = AppIronServiceStub.mode;

        // Looks up the local AIDL interface; the result is not kept.
        if (service != null) {
            // queryLocalInterface returns non-null only when the binder lives in this process, so
            // a binder from another process leaves iface null.
            IInterface iface = null,
                    ifaceObj = service.queryLocalInterface("com.barun.jaltatix.android.service.IAppIronService");
            if (ifaceObj != null && ifaceObj instanceof IAppIronService) {
                iface = ((IAppIronService) ifaceObj);
            }
        }

        final JaltaTix instance = JaltaTix.f;
        this.service.d = true;
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        JaltaTix jaltaTix = this.service;
        jaltaTix.d = false;
    }

    public final JaltaTix service;

    public JaltaTixServiceConnection(final JaltaTix service) {
        this.service = service;
    }
}
