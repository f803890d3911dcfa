// Stand-in for Couchbase Lite 1.x (com.couchbase.lite.android), which is not served from Maven Central.
package com.couchbase.lite.android;

import java.io.File;

/**
 * Wraps the Android context whose files folder holds the databases.
 */
public class AndroidContext {
    private final android.content.Context context;

    public AndroidContext(android.content.Context context) {
        this.context = context;
    }

    public File getFilesDir() {
        return context.getFilesDir();
    }
}
