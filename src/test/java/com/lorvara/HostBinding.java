package com.lorvara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.baidu.duer.libcore.util.ConsoleLogger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part for the SDK's bound services. */
public final class HostBinding {

    /** The system's part: creates the service; a bindService of it reaches that instance. */
    public static void serve(Class<? extends Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        // the services run in the process of the app that embeds the SDK, which has initialised it
        ConsoleLogger.init(app);
        Intent intent = new Intent(app, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
                Robolectric.buildService(service, intent).create().get().onBind(intent));
    }

    /**
     * Creates the service, binds it as a host app does and returns its binder as another process
     * sees it: calls go through the AIDL proxy and parcels.
     */
    public static IBinder bind(Class<? extends Service> service) {
        serve(service);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service);
        IBinder[] bound = new IBinder[1];
        app.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder b) {
                bound[0] = b;
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        IBinder local = bound[0];
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }
}
