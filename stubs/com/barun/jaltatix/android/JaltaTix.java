/*
 * Stand-in for the JaltaTix app-integrity SDK (com.barun.jaltatix.android, a vendor AAR that no
 * registry serves). The real SDK inspects the installed app and asks the vendor's inspection server
 * (the auth-check URL) whether it was tampered with; neither can be had here. This stand-in answers
 * for an untouched install, unless the caller side sets the system property "jaltatix.error" to an
 * error code (11xx: the network failed; any other code: tampering), which a(..) then throws.
 */
package com.barun.jaltatix.android;

import android.content.Context;

import com.eltenor.jaltatix.android.JaltaTixException;

public final class JaltaTix {

    /** The shared instance (created by the caller). */
    public static JaltaTix f;

    /** Whether the SDK's inspection service is bound. */
    public volatile boolean d;

    private final Context context;

    public JaltaTix(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Checks this install against the inspection server at authCheckUrl. */
    public IntegrityResult a(String authCheckUrl) throws JaltaTixException {
        String code = System.getProperty("jaltatix.error", "");
        if (!code.isEmpty()) {
            throw new JaltaTixException(Integer.parseInt(code), authCheckUrl);
        }
        return new IntegrityResult(context.getPackageName(), authCheckUrl);
    }
}
