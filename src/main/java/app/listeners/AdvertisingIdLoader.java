/*
 * Fetches the device's advertising ID as a Kotlin suspend lambda bound to an App. invoke builds a
 * fresh copy through create with the given continuation and runs its body with Unit. The body
 * rethrows any failed result passed in, then returns the ID string, or null if the lookup throws.
 */
package app.listeners;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kr.co.zenlator.m.App;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class AdvertisingIdLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * App used as the Context for the lookup; create passes it on to each copy.
     */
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
        return ((AdvertisingIdLoader) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(this.$app).getId();
        } catch (Exception unused) {
            return null;
        }
    }
}
