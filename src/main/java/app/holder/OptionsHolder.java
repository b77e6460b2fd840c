/*
 * Holds a mutable HeldItem and a static DeferredValue built from HolderFunctions.HOLDER_FACTORY.
 */
package app.holder;

import deferred.DeferredValue;

public final class OptionsHolder {
    public HeldItem holder;

    public static final DeferredValue OPTIONS = com.bumptech.glide.c_2.t(HolderFunctions.HOLDER_FACTORY);
}
