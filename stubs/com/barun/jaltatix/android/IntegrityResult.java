/*
 * Stand-in for the JaltaTix SDK's check result (see JaltaTix): the package that was checked and
 * the inspection server that was asked.
 */
package com.barun.jaltatix.android;

public final class IntegrityResult {
    public final String packageName;
    public final String authCheckUrl;

    public IntegrityResult(String packageName, String authCheckUrl) {
        this.packageName = packageName;
        this.authCheckUrl = authCheckUrl;
    }
}
