/*
 * Row holder for the directory browser. init looks up the icon and name views and decodes the
 * folder and file bitmaps, and bind then fills them from one FileEntry. Entries named "@1" and
 * "@2" are the root and parent navigation rows; they are shown as "/" and ".." with the folder
 * icon.
 */
package com.ixvelor.sfim.file.browser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.file.browser.FileListAdapter.FileEntry;

import java.io.File;

public class FileItemView extends ItemHolder {

    /**
     * Decoded in init, so each holder instance keeps its own copy of both bitmaps.
     */
    private Bitmap dirBitmap;
    private Bitmap fileBitmap;

    private ImageView iconView;
    private TextView nameView;
    private FileEntry entry;

    @Override
    protected void bind(Object o) {

        entry = (FileEntry) o;
        File file = new File(entry.getPath());

        if("@1".equals(entry.getName())){
            nameView.setText("/");
            iconView.setImageBitmap(dirBitmap);
        }else if("@2".equals(entry.getName())){
            nameView.setText("..");
            iconView.setImageBitmap(dirBitmap);
        }else {
            nameView.setText(entry.getName());
            // A path that is neither a directory nor a regular file, such as one that no longer
            // exists, leaves the icon unchanged.
            if(file.isDirectory())
                iconView.setImageBitmap(dirBitmap);
            else if(file.isFile())
                iconView.setImageBitmap(fileBitmap);
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.file_browser_list_item;
    }

    @Override
    protected void init() {
        dirBitmap = BitmapFactory.decodeResource(NimApplication.getInstance().getResources(), R.drawable.directory);
        fileBitmap =  BitmapFactory.decodeResource(NimApplication.getInstance().getResources(), R.drawable.file);

        iconView = (ImageView) rootView.findViewById(R.id.file_image);
        nameView = (TextView) rootView.findViewById(R.id.file_name);
    }

}
