/*
 * A thin HolderAdapter subclass that passes the entry list and the HolderProvider straight to its
 * parent. It also holds FileEntry, the name-and-path pair used as each row's data.
 */
package com.ixvelor.sfim.file.browser;

import android.content.Context;

import com.ixvelor.sfim.common.adapter.HolderAdapter;
import com.ixvelor.sfim.common.adapter.HolderProvider;

import java.util.List;

public class FileListAdapter extends HolderAdapter {

    public FileListAdapter(Context context, List<?> data, HolderProvider provider) {
        super(context, data, provider);
    }

    public static class FileEntry {
        private String name;
        private String path;

        public FileEntry(String name, String path){
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }
    }
}
