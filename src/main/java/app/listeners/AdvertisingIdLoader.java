package app.listeners;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import coroutines.Continuation;
import functions.BinaryFunction;
import kr.co.zenlator.m.App;
import lambdas.SuspendTask;
import scopes.CoroutineScope;
import units.UnitValue;

public final class AdvertisingIdLoader extends SuspendTask implements BinaryFunction {
    public final App $app;

    public AdvertisingIdLoader(App app, Continuation continuation) {
        super(2, continuation);
        this.$app = app;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AdvertisingIdLoader(this.$app, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh loader bound to the same app.
        return ((AdvertisingIdLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        com.bumptech.glide.d_2.z(obj);
        // The advertising id lookup blocks, so this must not run on the main thread.
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(this.$app).getId();
        } catch (Exception unused) {
            return null;
        }
    }
}
