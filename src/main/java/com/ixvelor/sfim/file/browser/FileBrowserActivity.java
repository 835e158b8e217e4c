/*
 * Shows a one-level directory listing that starts at the filesystem root, letting the user walk
 * down into folders or back up until a file is picked. Each time a folder is opened, loadDirectory
 * refills the shared entries list and sets a fresh adapter. Its click handler either reloads with
 * the tapped folder or hands the tapped file's path back to the caller as the activity result. The
 * activity is also the HolderProvider, so every row is drawn by a new FileItemView.
 */
package com.ixvelor.sfim.file.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.file.browser.FileListAdapter.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowserActivity extends TActionBarActivity implements HolderProvider {

    private ListView fileList;
    /**
     * These lists are rebuilt on each load, and index i of names and paths describes the same row
     * until both are copied into entries.
     */
    private ArrayList<String> names = null;
    private ArrayList<String> paths = null;
    /**
     * The same list object is kept for the activity's lifetime; it is cleared and refilled on each
     * load and read by position in the click handler.
     */
    private List<FileEntry> entries = new ArrayList<FileEntry>();

    /**
     * Uses fileList, so initViews must have run before the first call.
     */
    private void loadDirectory(String s) {

        names = new ArrayList<String>();
        paths = new ArrayList<String>();
        File f = new File(s);
        File[] files = f.listFiles();
        // listFiles returns null when the path cannot be listed; the empty array then leaves only
        // the navigation row.
        if (files == null) {
            files = new File[0];
        }

        // 第一个条目：@1 表示根目录，@2 表示上一层目录
        if (!"/".equals(s)) {
            // For "/data/app" this row points to "/data", so tapping it moves one level up.
            names.add("@2");
            paths.add(f.getParent());//上一层目录的路径
        } else {
            // The root has no parent, so this row points back to "/" and tapping it reloads the
            // root.
            names.add("@1");
            paths.add("/");//根目录的路径
        }

        for (File file : files) {
            names.add(file.getName());
            paths.add(file.getPath());
        }

        entries.clear();
        for(int i=0;i<names.size();i++)
            entries.add(new FileEntry(names.get(i), paths.get(i)));

        fileList.setItemsCanFocus(true);
        fileList.setAdapter(new FileListAdapter(this, entries, this));

        //添加Item点击响应
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = entries.get(position).getPath();
                File file = new File(path);
                // Read access is checked before acting on the path; if the check fails, a toast is
                // shown and the current listing stays.
                if (file.exists() && file.canRead()) {
                    if(file.isDirectory()){
                        loadDirectory(path);
                    }else{
                        returnResult(path);
                    }
                } else {
                    Toast.makeText(FileBrowserActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void initViews(){
        fileList = (ListView) findViewById(R.id.file_list);

    }

    private void returnResult(String path){
        Intent intent = new Intent();
        // The caller reads the chosen path from the EXTRA_DATA_PATH extra of the result intent.
        intent.putExtra("EXTRA_DATA_PATH", path);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the list view.
        setContentView(R.layout.file_browser_activity);

        initViews();
        loadDirectory("/");
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int i, Object o) {
        return 0;
    }

    @Override
    public boolean isItemEnabled(int i) {
        return true;
    }

    @Override
    public ItemHolder createHolder(int i, Object o) {
        return new FileItemView();
    }


}
