package app.listeners;

import com.barun.jaltatix.android.JaltaTix;
import com.barun.jaltatix.android.JaltaTixException;

import coroutines.Continuation;
import functions.BinaryFunction;
import integrity.IntegrityResult;
import kr.co.zenlator.m.IntroActivity;
import lambdas.SuspendTask;
import scopes.CoroutineScope;
import units.UnitValue;

public final class JaltaTixInitializer extends SuspendTask implements BinaryFunction {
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
        return ((JaltaTixInitializer) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        com.bumptech.glide.d_2.z(obj);
        int i = IntroActivity.DEFAULT_VALUE;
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
