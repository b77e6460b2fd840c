/*
 * Keeps a character counter on the push list screen in step with its text field, rewriting the
 * counter label on every text change.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Arrays;

import bindings.PushListBinding;

public final class CharCounterWatcher implements TextWatcher {
    public final PushListBinding binding;

    public CharCounterWatcher(PushListBinding pushListBinding) {
        this.binding = pushListBinding;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int i, int i2, int i3) {
        Object[] objArr = new Object[0];
        // Shows the current length against a limit of 2000 in parentheses, so 15 typed characters
        // read "(15/2000…)". A null sequence counts as 0, and format gets no arguments to fill in.
        binding.getPushListCnt().setText(String.format("(" + (s != null ? s.length() : 0) + "/2000\uc790)", Arrays.copyOf(objArr, 0)));
    }
}
