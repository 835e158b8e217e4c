/*
 * RecyclerView adapter that lists files and folders for the picker and remembers which rows are
 * ticked. checkedStates runs parallel to files, is reset to all false whenever the list is
 * replaced, and bindHolder keeps each row's checkbox in step with it. Row and checkbox taps are
 * forwarded by position to an OnItemActionListener. Folders show a child count computed with the
 * FileFilter passed in at construction.
 */
package com.ixvelor.sfim.filepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.filepicker.utils.FileUtils2;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class FilePickerAdapter extends RecyclerView.Adapter {

    private final String tag = "FilePickerLeon";
    private Context context;
    private List<File> files;
    private boolean checkable;
    /**
     * Holds one flag per entry of files at the same index; it is resized to files.size() in the
     * constructor and in updateFiles.
     */
    private boolean[] checkedStates;
    /**
     * Passed to FileUtils2.listFiles when counting a folder's children.
     */
    private FileFilter filter;

    public FilePickerAdapter(List<File> files, Context context, FileFilter filterFile, boolean checkable) {
        this.files = files;
        this.context = context;
        this.filter = filterFile;
        this.checkable = checkable;
        /**每个条目的勾选状态*/
        checkedStates = new boolean[files.size()];
    }

    public interface OnItemActionListener {
        void onAction(int position);
    }

    /**
     * Both click handlers call this directly, with no null check, so it must be set before any row
     * can be clicked.
     */
    public OnItemActionListener listener;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public FileViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.filepicker_file_listitem, null);
        return new FileViewHolder(view);
    }

    public void bindHolder(final FileViewHolder holder, final int position) {

        final File file = files.get(position);

        // Files get a size line and a visible checkbox; anything else is treated as a folder, with
        // an item count and no checkbox.
        if (file.isFile()) {
            holder.typeIcon.setBackgroundResource(R.drawable.filepicker_file_yellow);
            holder.nameView.setText(file.getName());
            holder.detailView.setText(FileUtils2.formatSize(file.length()));
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.typeIcon.setBackgroundResource(R.drawable.filepicker_folder_yellow);
            holder.nameView.setText(file.getName());
            List children = FileUtils2.listFiles(file.getAbsolutePath(), filter);
            // A null child list is shown as a count of 0.
            if (children == null) {
                /*文件夹为空*/
                holder.detailView.setText("0" + " " + context.getString(R.string.filepicker_item));
            } else {
                holder.detailView.setText(children.size() + " " + context.getString(R.string.filepicker_item));
            }
            holder.checkBox.setVisibility(View.GONE);
        }

        /**检查本次请求的文件是否允许被勾选*/
        if (!checkable) {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only files toggle on a row tap. setChecked fires the change listener attached
                // below, which stores the new state in checkedStates before the action listener is
                // told.
                if (file.isFile()) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
                listener.onAction(position);
            }
        });

        // The checkbox has already toggled itself by the time this runs, so the change listener
        // has stored the new state before onAction is called.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(position);
            }
        });

        /*先将勾选事件置为null，防止复用*/
        holder.checkBox.setOnCheckedChangeListener(null);
        // Restoring the stored state with no listener attached keeps a recycled holder from
        // writing this row's value into the slot of the row it showed before.
        holder.checkBox.setChecked(checkedStates[position]);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is captured at bind time. updateFiles and selectAll call
                // notifyDataSetChanged, so rows are rebound with current positions.
                checkedStates[position] = isChecked;
            }
        });

    }

    /**
     * Replaces the list and clears every tick, because the old indexes would not match the new
     * files.
     */
    public void updateFiles(List<File> files) {
        this.files = files;
        checkedStates = new boolean[files.size()];
        notifyDataSetChanged();
    }

    public void selectAll(boolean isSelected) {
        // Marks folders as well as files, since there is one slot per entry: with 3 entries,
        // selectAll(true) gives [true, true, true].
        for (int i = 0; i < checkedStates.length; i++) {
            checkedStates[i] = isSelected;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Looks up the row's views once, so bindHolder can reuse them on every bind.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {

        private ImageView typeIcon;
        private RelativeLayout itemRoot;
        private TextView nameView;
        private TextView detailView;
        private CheckBox checkBox;

        public FileViewHolder(View itemView) {
            super(itemView);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
            itemRoot = (RelativeLayout) itemView.findViewById(R.id.layout_item_root);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            detailView = (TextView) itemView.findViewById(R.id.tv_detail);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_choose);
        }

    }
}
