/*
 * Reports local and remote version numbers for a module id, with a useCache flag for the remote
 * one.
 */
package app.dynamite;

import android.content.Context;

public interface DynamiteVersions {
    int getLocalVersion(Context context, String moduleId);
    int getRemoteVersion(Context context, String moduleId, boolean useCache);
}
