/*
 * Shows a three-column grid of ten cells (none, the eight built-in pictures, the album) and stores
 * the user's pick as the global chat background. A built-in pick or none is saved through
 * savePreset. An album pick goes to the system picker, is copied to customPath and then recorded
 * through saveCustom. selectedCell turns the stored value back into a cell so the adapter can draw
 * the check mark. These four protected methods are the only places that read or write the choice,
 * so a subclass can keep it elsewhere by overriding them.
 */
package com.ixvelor.sfim.setting.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import evvirel.commons.util.Logger2;

/**
 * Chooses the chat background used by every chat that has none of its own: no background, one of
 * the eight built-in pictures, or a picture from the album. The built-in choice is stored as the
 * index read by ChatBackgroundHelper (1..8, 9 = none); an album picture is copied to
 * customBackgroundPath.
 */
public class ChatBackgroundSettingActivity extends TActionBarActivity {

    /** File holding the album picture chosen as the global background. */
    public static String customBackgroundPath = AccountManager.APP_DIR + "/chat_background.jpg";

    /**
     * A stored value, not a grid position; cell 0 maps to it, and it has the same number as
     * CELL_ALBUM only by coincidence of two different ranges.
     */
    protected static final int INDEX_NONE = 9;
    /** Grid cell that opens the album; cells 1..8 are the built-in pictures, cell 0 is "none". */
    protected static final int CELL_ALBUM = 9;
    private static final int REQUEST_PICK_IMAGE = 301;
    /**
     * Cell n, for n in 1..8, shows PRESETS[n - 1].
     */
    private static final int[] PRESETS = {R.drawable.chat_background_01, R.drawable.chat_background_02,
            R.drawable.chat_background_03, R.drawable.chat_background_04, R.drawable.chat_background_05,
            R.drawable.chat_background_06, R.drawable.chat_background_07, R.drawable.chat_background_08};

    private CellAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.bg_name);
        GridView grid = new GridView(this);
        int space = dp(10);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(space);
        grid.setVerticalSpacing(space);
        grid.setPadding(space, space, space, space);
        adapter = new CellAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == CELL_ALBUM) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                } else {
                    // Cell 0 stores INDEX_NONE and cells 1..8 store their own position, so for
                    // built-in pictures the cell and the stored index are the same number.
                    savePreset(position == 0 ? INDEX_NONE : position);
                    // Rebuilds every cell so the check mark moves to the new choice.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        setContentView(grid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and results without a Uri change nothing.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = customPath();
        // The choice is only recorded after the copy succeeds, so a failed copy keeps the previous
        // background.
        if (copyImage(data.getData(), new File(path))) {
            saveCustom(path);
            adapter.notifyDataSetChanged();
        }
    }

    private boolean copyImage(Uri uri, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KiB chunks until the stream reports its end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            Logger2.error(ChatBackgroundSettingActivity.class, "copy background image failed", e);
            return false;
        } finally {
            try {
                // Both streams are closed here on the success, failure and early-return paths.
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Grid cell of the current choice, or -1 when none is marked. */
    protected int selectedCell() {
        int index;
        try {
            // A missing value reads as "0", the album marker, and text that is not a number is
            // also treated as 0.
            index = Integer.parseInt(AppPreferences.getImgSrc("0"));
        } catch (NumberFormatException e) {
            index = 0;
        }
        // Example: stored "3" marks cell 3, while stored "9" (none) falls through to cell 0.
        if (index >= 1 && index <= 8) {
            return index;
        }
        // The marker 0 only checks the album cell while the copied picture exists; otherwise cell
        // 0 is checked.
        if (index == 0 && new File(customBackgroundPath).exists()) {
            return CELL_ALBUM;
        }
        return 0;
    }

    /** Stores a built-in picture (1..8) or INDEX_NONE; the album picture no longer applies. */
    protected void savePreset(int index) {
        AppPreferences.setImgSrc(String.valueOf(index));
        new File(customBackgroundPath).delete();
    }

    /** Where a picture chosen from the album is copied to. */
    protected String customPath() {
        return customBackgroundPath;
    }

    protected void saveCustom(String path) {
        // Only the marker 0 is stored; the picture itself is found at customBackgroundPath.
        AppPreferences.setImgSrc("0");
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class CellAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Eight built-in cells plus the none cell and the album cell.
            return PRESETS.length + 2;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is built for every position and convertView is not reused, so each call
            // shows the current selection.
            FrameLayout cell = new FrameLayout(ChatBackgroundSettingActivity.this);
            cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(150)));
            cell.setBackgroundColor(0xFFF2F2F2);
            if (position >= 1 && position <= PRESETS.length) {
                ImageView picture = new ImageView(ChatBackgroundSettingActivity.this);
                picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                picture.setImageResource(PRESETS[position - 1]);
                cell.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                TextView label = new TextView(ChatBackgroundSettingActivity.this);
                label.setGravity(Gravity.CENTER);
                label.setText(position == 0 ? R.string.none : R.string.input_panel_photo);
                cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // selectedCell reads the stored choice once per cell, and a subclass override changes
            // which cell gets the check mark.
            if (position == selectedCell()) {
                ImageView check = new ImageView(ChatBackgroundSettingActivity.this);
                check.setImageResource(R.drawable.ask_checkbox_checked);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.RIGHT | Gravity.BOTTOM);
                lp.setMargins(0, 0, dp(6), dp(6));
                cell.addView(check, lp);
            }
            return cell;
        }
    }
}
