/*
 * Runs the JaltaTix integrity check for IntroActivity as a Kotlin suspend lambda. invoke copies
 * the lambda through create with the given continuation and runs its body. The body rethrows any
 * failed result, gets the shared JaltaTix instance and passes it the activity's jaltaTixArgument,
 * returning the result to the caller. On a JaltaTixException it prints the stack trace, stores the
 * exception in the activity's jaltaTixError and returns null.
 */
package app.listeners;

import com.barun.jaltatix.android.JaltaTix;
import com.eltenor.jaltatix.android.JaltaTixException;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import com.barun.jaltatix.android.IntegrityResult;
import kr.co.zenlator.m.IntroActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class JaltaTixInitializer extends SuspendLambda implements Function2<Object, Object, Object> {
    public final IntroActivity $activity;

    public JaltaTixInitializer(IntroActivity introActivity, Continuation continuation) {
        super(2, continuation);
        this.$activity = introActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new JaltaTixInitializer(this.$activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((JaltaTixInitializer) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        // Throws a NullPointerException here if the activity is null, before any check starts.
        this.$activity.getClass();
        IntegrityResult result;
        try {
            JaltaTix instance;
            // Lazily creates the shared JaltaTix instance.
            synchronized (JaltaTix.class) {
                if (JaltaTix.f == null) {
                    JaltaTix.f = new JaltaTix(this.$activity);
                }
                instance = JaltaTix.f;
            }
            result = instance.a(this.$activity.jaltaTixArgument);
        } catch (JaltaTixException e) {
            e.printStackTrace();
            this.$activity.jaltaTixError = e;
            result = null;
        }
        return result;
    }
}
