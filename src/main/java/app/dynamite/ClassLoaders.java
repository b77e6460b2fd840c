/*
 * Builds a DelegateLastClassLoader over a dex path, which searches that path before its parent
 * loader.
 */
package app.dynamite;

import dalvik.system.DelegateLastClassLoader;

public abstract class ClassLoaders {
    public static DelegateLastClassLoader createDelegateLoader(ClassLoader parentLoader,
                                                              String basePath) {
        return new DelegateLastClassLoader(basePath, parentLoader);
    }

    public static void noOp() {}
}
