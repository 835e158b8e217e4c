/*
 * Helper for the same cache database that also carries the column projection for the manifest_list
 * table.
 */
package com.veldetra.core.manifest.appdb;

import android.content.Context;

public class ManifestListTable extends ManifestDbHelper{

    static final String[] manifestListColumns = new String[] {
            "_id",
            "appid",
            "path"
    };


    public ManifestListTable(Context context) {
        super(context);
    }
}
