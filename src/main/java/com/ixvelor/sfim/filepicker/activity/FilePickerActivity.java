/*
 * File picker screen. It reads its options from the "param" extra, lists one folder at a time
 * through FileUtils2.listFiles with a hidden-file and extension filter, and reacts to row taps
 * reported by FilePickerAdapter. Tapping a folder opens it. In single mode a file finishes the
 * screen at once; in multiple mode the checked set is kept until the confirm text runs count and
 * size checks. open() replaces the list, the path line and the checked set together, and back
 * walks toward the start folder.
 */
package com.ixvelor.sfim.filepicker.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.filepicker.adapter.FilePickerAdapter;
import com.ixvelor.sfim.filepicker.model.ParamEntity;
import com.ixvelor.sfim.filepicker.utils.FileUtils2;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Browses the device storage from the start path and returns the chosen files as absolute paths
 * in the "paths" string-list extra. Single mode returns the first file tapped; multiple mode
 * returns the checked files when the right action-bar text is tapped. Back goes up one folder
 * until the start folder is reached.
 */
public class FilePickerActivity extends TActionBarActivity implements FilePickerAdapter.OnItemActionListener {

    private ParamEntity param;
    /**
     * The start folder; back stops climbing here.
     */
    private File root;
    private File current;
    /**
     * Entries of the folder on screen. onAction indexes this list, so it must stay in step with
     * what the adapter shows, which open() ensures through updateFiles.
     */
    private List<File> files = new ArrayList<File>();
    /** Checked files of the current folder, in the order they were checked. */
    private Set<File> checked = new LinkedHashSet<File>();
    private FilePickerAdapter adapter;
    private TextView pathView;
    private FileFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, defaults apply: choose mode on, single selection, no count or size
        // limits, and every file type.
        param = (ParamEntity) getIntent().getSerializableExtra("param");
        if (param == null) {
            param = new ParamEntity();
        }
        filter = new TypeFilter(param.getFileTypes());
        // An empty start path means the external storage root.
        root = TextUtils.isEmpty(param.getStartPath())
                ? Environment.getExternalStorageDirectory() : new File(param.getStartPath());

        setTitle(TextUtils.isEmpty(param.getTitle()) ? getString(R.string.file) : param.getTitle());
        setContentView(createContent());

        // The confirm text exists only in multiple mode; single mode finishes on the tap itself.
        if (param.isMultipleMode()) {
            String text = TextUtils.isEmpty(param.getConfirmBtnText())
                    ? getString(R.string.confirm) : param.getConfirmBtnText();
            ActionBarRightViews.addRightTextView(this, text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm();
                }
            });
        }
        // Must run after setContentView(createContent()), because open() writes to pathView and
        // adapter.
        open(root);
    }

    private View createContent() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        pathView = new TextView(this);
        int padding = ScreenUtil.dpToPx(12);
        pathView.setPadding(padding, padding / 2, padding, padding / 2);
        pathView.setSingleLine(true);
        // Truncating at the start keeps the end of a long path, the current folder name, visible.
        pathView.setEllipsize(TextUtils.TruncateAt.START);
        layout.addView(pathView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FilePickerAdapter(files, this, filter, param.isChooseMode());
        adapter.setListener(this);
        list.setAdapter(adapter);
        // Zero height with weight 1 lets the list fill all space below the path line.
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    private void open(File folder) {
        current = folder;
        checked.clear();
        List<File> entries = FileUtils2.listFiles(folder.getAbsolutePath(), filter);
        // An unreadable folder shows as empty rather than failing.
        files = entries != null ? entries : new ArrayList<File>();
        pathView.setText(folder.getAbsolutePath());
        adapter.updateFiles(files);
    }

    @Override
    public void onAction(int position) {
        File file = files.get(position);
        if (file.isDirectory()) {
            open(file);
            return;
        }
        // With choose mode off, the picker only browses, and file taps do nothing.
        if (!param.isChooseMode()) {
            return;
        }
        if (!param.isMultipleMode()) {
            // A single file is both the largest and the total, so both limits are checked against
            // its own size.
            if (withinSize(file.length(), file.length())) {
                finishWith(Collections.singletonList(file));
            }
            return;
        }
        // The adapter has toggled the row's box already; this mirrors it.
        if (!checked.remove(file)) {
            // remove() returns false when the file was not checked, so the tap checks it;
            // otherwise the tap has just unchecked it.
            checked.add(file);
        }
    }

    private void confirm() {
        if (checked.isEmpty()) {
            // With nothing checked, confirm does nothing beyond showing the optional tip.
            if (!TextUtils.isEmpty(param.getNoSelectedFileTips())) {
                ToastUtil.show(this, param.getNoSelectedFileTips());
            }
            return;
        }
        // Zero means no limit. With maxNum 3 and four files checked, the screen stays open and
        // shows over_limit.
        if (param.getMaxNum() > 0 && checked.size() > param.getMaxNum()) {
            ToastUtil.show(this, R.string.over_limit);
            return;
        }
        long total = 0;
        long largest = 0;
        for (File file : checked) {
            total += file.length();
            // Example: 2 MB and 5 MB checked with a 4 MB single limit gives largest 5 MB, so the
            // selection is refused even if the total limit is 10 MB.
            largest = Math.max(largest, file.length());
        }
        if (withinSize(largest, total)) {
            finishWith(new ArrayList<File>(checked));
        }
    }

    private boolean withinSize(long largest, long total) {
        // Each limit applies only when it is greater than zero, and exceeding either one shows the
        // same over_limit toast.
        if ((param.getSingleMaxFileSize() > 0 && largest > param.getSingleMaxFileSize())
                || (param.getTotalMaxFileSize() > 0 && total > param.getTotalMaxFileSize())) {
            ToastUtil.show(this, R.string.over_limit);
            return false;
        }
        return true;
    }

    private void finishWith(List<File> chosen) {
        // Paths keep the order of the given list; for multiple mode that is the order the files
        // were checked.
        ArrayList<String> paths = new ArrayList<String>();
        for (File file : chosen) {
            paths.add(file.getAbsolutePath());
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("paths", paths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        File parent = current == null ? null : current.getParentFile();
        // At the start folder, or at a folder with no parent, back leaves the screen without
        // setting a result, so the caller sees Activity's default cancelled result.
        if (parent != null && !current.equals(root)) {
            open(parent);
        } else {
            super.onBackPressed();
        }
    }

    /** Folders always pass; files pass when no types are given or their extension is one of them. */
    private static class TypeFilter implements FileFilter {
        private final String[] types;

        TypeFilter(String[] types) {
            this.types = types;
        }

        @Override
        public boolean accept(File file) {
            // Hidden entries are rejected before the folder test, so hidden folders are not listed
            // either.
            if (file.isHidden()) {
                return false;
            }
            if (file.isDirectory() || types == null || types.length == 0) {
                return true;
            }
            String name = file.getName().toLowerCase(Locale.ROOT);
            for (String type : types) {
                // Both sides are lower-cased and a dot is added, so type "pdf" matches
                // "report.PDF".
                if (name.endsWith("." + type.toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
            return false;
        }
    }
}
