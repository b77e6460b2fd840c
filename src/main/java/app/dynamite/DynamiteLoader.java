/*
 * Contract for loading a module by its id, given a source of versions.
 */
package app.dynamite;

import loading.LoadResult;

import android.content.Context;

public interface DynamiteLoader {
    LoadResult load(Context context, String moduleId,
                                        DynamiteVersions versions);
}
