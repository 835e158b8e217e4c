/*
 * Helper for the same cache database that also carries the projection for the manifest table.
 */
package com.veldetra.core.manifest.appdb;

import android.content.Context;

public class ManifestTable extends ManifestDbHelper{

    /**
     * Same ten columns, in the same order, as the create statement in ManifestDbHelper.
     */
    static final String[] manifestColumns = new String[] {
            "_id",
            "appid",
            "url",
            "path",
            "isFolder",
            "lastModified",
            "state",
            "version",
            "action",
            "isFocuse",
    };

    public ManifestTable(Context context) {
        super(context);
    }
}
