/*
 * Lets the user write a text comment of up to 4000 counted characters, attach up to nine images,
 * and publish them. onCreate loads initial image paths from the "pic" extra, binds views, wires
 * the grid, toggle and text listeners, and registers on the event bus. Grid taps open the preview
 * (request 4119) or a capture/gallery chooser that leads to the picker (request 4120);
 * onActivityResult merges those results into picPaths. Publishing either saves the text directly
 * or runs one UploadTask per image, whose success callbacks fill uploadedUrls and send the save
 * once every image is in. The save result comes back as a DickSaveContentEvent, and emoji panel
 * visibility is driven by delayed runnables on the shared handler and by root-layout height
 * changes that are read as the keyboard opening or closing.
 */
package com.ixvelor.sfim.dickonline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.aysnhttpclient.FileTransfer;
import com.ixvelor.sfim.common.aysnhttpclient.TransferCallback;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.eventbus.DickSaveContentEvent;
import com.ixvelor.sfim.common.http.culture.CultureSaveRequest;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.media.picker.model.MediaItem;
import com.ixvelor.sfim.common.media.picker.model.MediaSelection;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.image.BitmapCache;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.file.FileExistenceChecker;
import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.sys.KeyboardUtil;
import com.ixvelor.sfim.expression.model.ExpressionBean;
import com.ixvelor.sfim.moment.activity.MomentPic;
import com.ixvelor.sfim.session.activity.PickImageActivity;
import com.ixvelor.sfim.session.emoji.CustomAttachment2;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.session.emoji.EmojiPanel;
import com.ixvelor.sfim.session.emoji.EmojiSendListener;
import com.ixvelor.sfim.session.emoji.attachment.EmojiAttachment;
import com.ixvelor.sfim.session.emoji.sticker.Sticker;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives layout changes of the root view to detect the soft keyboard, and picks from the emoji
 * panel through EmojiSendListener.
 */
public class CommentWithPicActivity extends BaseCommentActivity implements View.OnLayoutChangeListener, EmojiSendListener {
    private EditText editText;
    private TextView tipsText;
    private ToggleButton permissionToggle;
    private TeamInfoGridView gridView;
    protected Handler handler;
    private View rootLayout;
    /**
     * picType holds one of PICTURE or GALLERY as the grid's tap mode; PIC and ADD are stored as
     * tags on grid cells to tell an image cell from the add cell.
     */
    enum PicType {
        TEXT,
        PICTURE,
        GALLERY,
        PIC,
        ADD
    }

    /**
     * Fixed to PICTURE in setupListeners, so tapping the add cell goes through showPickDialog
     * rather than straight to the gallery.
     */
    private PicType picType;
    /**
     * Server responses from successful image uploads; cleared at the start of each publish, and
     * the save request is sent when its size reaches picPaths.size().
     */
    private ArrayList<String> uploadedUrls;

    private PicAdapter adapter;
    private ArrayList<String> picPaths;//选择的图片
    /**
     * Rebuilt from picPaths each time the preview opens, then replaced by the list the preview
     * returns.
     */
    private ArrayList<String> resultPaths;
    View contentView;
    boolean emojiShowing;
    private int screenHeight = 0; //屏幕高度
    /**
     * Set in onCreate to a third of the screen height, for example 640 for a 1920-pixel screen.
     */
    private int keyboardThreshold = 0; //软键盘(非键盘)弹起被视为键盘弹出的阈值
    private FrameLayout emojiInputLayout;
    private LinearLayout bottomLayout;
    private ImageView showEmojiButton;
    private LinearLayout emojiLayout;
    protected ViewPager emojiViewPager;
    protected LinearLayout emojiPage;
    protected RadioGroup emojiRadioGroup;
    protected EmojiPanel emojiHelper = null;

    /**
     * Makes sure the image cache directory exists, then copies the source into it under fileName
     * unless a file with that name is already there; the cache-side File is returned in both
     * cases.
     */
    private File getCachedFile(String fileName, File file) {
        File cacheFileDir = StorageUtils.getImageCacheDir();
        if (!cacheFileDir.exists()) {
            try {
                cacheFileDir.mkdir();
            } catch (Exception e) {
                Log.e("PickImageActivity", Log.getStackTraceString(e));
            }
        }
        File cacheFile = new File(cacheFileDir, fileName);
        if (!cacheFile.exists()) {
            copyFile(file, cacheFile);
        }
        return cacheFile;
    }

    TextWatcher textWatcher = new TextWatcher() {

        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            if (temp.length() > 4000) {
                Toast.makeText(CommentWithPicActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                editText.setText(s);
                editText.setSelection(tempSelection);
            } else {
                tipsText.setText(editText.getText().toString().length() + "/4000");
            }
        }
    };

    //将本地图片路径补齐
    private ArrayList<String> toFileUris(ArrayList<String> paths) {
        ArrayList<String> uris = new ArrayList<>();
        if (paths != null && paths.size() > 0) {
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                if (!path.startsWith("file:")) {
                    path = "file://" + path;
                }
                uris.add(path);
            }
        }
        return uris;
    }

    //将多选规格图片地址提取
    private static ArrayList<String> extractPaths(List<MediaItem> items) {
        ArrayList<String> picPaths = new ArrayList<>();
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++)
                picPaths.add(items.get(i).getPath());
        }
        return picPaths;
    }

    //跳转到图片预览页面
    private void showPreview(int position) {
        if (resultPaths == null) {
            resultPaths = new ArrayList<>();
        }
        resultPaths.clear();
        if (picPaths != null && picPaths.size() > 0) {
            for (int i = 0; i < picPaths.size(); i++) {
                String path = picPaths.get(i);
                if (!path.startsWith("file://")) {
                    path = "file://" + path;
                }
                resultPaths.add(path);
            }
            MomentPic.startForResult(this, resultPaths, position, true, 4119);
        }
    }

    /**
     * Passes no fragment and an empty source; ucropActivity is forwarded as the gallery video
     * flag.
     */
    private void openPicker(Activity activity, int id, View view, boolean enableCamera, int maxCount, boolean ucropActivity, int type) {
        if (activity == null) return;
        launchPicker(view, activity, null, "", id, enableCamera, maxCount, ucropActivity, type);
    }


    /**
     * 从Activity方式启动
     */
    public static void start(Activity activity, List<String> picPath) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("pic", (ArrayList<String>) picPath);
        intent.setClass(activity, CommentWithPicActivity.class);
        activity.startActivity(intent);
    }

    private void addPicsFromIntent(Intent data) {
        List<MediaItem> pickerImages = MediaSelection.getPreviewImages(data);
        ArrayList<String> resultList = extractPaths(pickerImages);
        picPaths.addAll(toFileUris(resultList));
        adapter.notifyDataSetChanged();
    }

    /**
     * Type 1 opens the gallery with the given maxCount, type 2 captures with maxCount forced to 1,
     * and any other type returns without starting anything.
     */
    private static void launchPicker(View view, Activity activity, Fragment fragment, String fromSource, int id, boolean enableCamera, int maxCount, boolean hasVideoTypeInGallery, int type) {
        if (activity == null) return;
        switch (type) {
            case 1:
                break;
            case 2:
                maxCount = 1; //拍照只取一张
                break;
            default:
                return;
        }
        PickImageActivity.start(activity, id, type,
                enableCamera, maxCount, hasVideoTypeInGallery);
    }

    /**
     * Copies in 1444-byte chunks, then broadcasts a media-scan intent for the new file so the
     * media store picks it up. Any exception is only logged, and both streams are closed in
     * finally whether or not the copy finished.
     */
    private void copyFile(File sourceFile, File targetFile) {
        InputStream inBuff = null;
        FileOutputStream outBuff = null;

        try {
            inBuff = new FileInputStream(sourceFile);
            outBuff = new FileOutputStream(targetFile);

            byte[] b = new byte[1444];
            int len;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri localUri = Uri.fromFile(targetFile);
            mediaScanIntent.setData(localUri);
            this.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            Log.e("CommentWithPicActivity", Log.getStackTraceString(e));
        } finally {
            FileUtil.closeAll(inBuff, outBuff);
        }
    }

    /**
     * Hides the keyboard first; results return under request code 4120 to onActivityResult.
     */
    private void pickImages(boolean has_video, int maxCount, int type) {
        hideKeyboard();
        openPicker(this, 4120, contentView, true, maxCount, false, type);
    }

    //相机图片复制到缓存目录后加入列表
    private void addCapturedImage(String filePath) {
        File srcFile = new File(filePath);
        File targetFile = getCachedFile(generateFileName(srcFile.getName()), srcFile);
        FileExistenceChecker.check(filePath);

        ArrayList<String> paths = new ArrayList<>();
        paths.add(targetFile.getAbsolutePath());
        ArrayList<String> pathList = toFileUris(paths);
        picPaths.addAll(pathList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the text from the last dot on, so "a.b.png" gives a random name plus ".png"; a name
     * with no dot gives the random name alone.
     */
    private static String generateFileName(String fileName) {
        String pureFileName = StringUtil.randomName();
        int idx = fileName.lastIndexOf(".");
        if (idx != -1) {
            pureFileName += fileName.substring(idx);
        }
        return pureFileName;
    }

    /**
     * Fills picPaths from the "pic" extra or with an empty list; this must run before any grid
     * tap, publish or activity result, since those read picPaths without a null check.
     */
    private void initPublishButton() {
        if (getIntent().getStringArrayListExtra("pic") != null) {
            picPaths = getIntent().getStringArrayListExtra("pic");
        } else
            picPaths = new ArrayList<>();
    }

    /**
     * The counter starts at "0/4000" to match the limit enforced by the text watcher.
     */
    private void bindViews() {
        editText = (EditText) findViewById(R.id.comment_item_text);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        permissionToggle = (ToggleButton) findViewById(R.id.close_permission_toggle);
        gridView = (TeamInfoGridView) findViewById(R.id.comment_gridview);
        tipsText = (TextView) findViewById(R.id.comment_item_text_tips);
        tipsText.setText("0/4000");
        rootLayout = findViewById(R.id.root_layout);
    }

    /**
     * Grid taps are routed by the mode in picType and the cell tag: image cells open the preview,
     * and the add cell opens the chooser (PICTURE) or the gallery directly with room for 9 minus
     * the current count (GALLERY).
     */
    private void setupListeners() {
        adapter = new PicAdapter();
        picType = PicType.PICTURE;
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PicType type = (PicType) view.getTag(R.id.addevent_pic_item_tag);
                if (picType == PicType.PICTURE) {
                    if (type == PicType.PIC) {
                        showPreview(position);
                    } else if (type == PicType.ADD) {
                        showPickDialog();
                    }
                } else if (picType == PicType.GALLERY) {
                    if (type == PicType.PIC) {
                        showPreview(position);
                    } else if (type == PicType.ADD) {
                        pickImages(false, 9 - picPaths.size(), 1);
                    }
                }

            }
        });
        // The anonymous flag set here is sent as 1 or 0 with every save request.
        permissionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    enableAnonymous();
                } else {
                    disableAnonymous();
                }
            }
        });
        // Tapping the text while the emoji panel is showing closes the panel; returning false lets
        // the EditText still handle the touch for focus and cursor.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (emojiInputLayout != null && emojiInputLayout.getVisibility() == View.VISIBLE
                            && emojiLayout != null && emojiLayout.getVisibility() == View.VISIBLE) {
                        hideEmojiPanel();
                    }
                }
                return false;
            }
        });
        // Applies emoji spans to the inserted range, then removes characters just before the
        // cursor one at a time until StringUtil.countLength is at most 4000 or the cursor reaches
        // the start. The watcher detaches itself while it edits so its own deletions and selection
        // change don't call it again, then reattaches and updates the counter.
        editText.addTextChangedListener(new TextWatcher() {
            private int start;
            private int count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                EmojiHelper.applyEmojiSpans(CommentWithPicActivity.this, s, start, count);

                int selectionEnd = editText.getSelectionEnd();
                editText.removeTextChangedListener(this);
                boolean hasOverMaxLimit = false;
                while (StringUtil.countLength(s.toString()) > 4000 && selectionEnd > 0) {
                    s.delete(selectionEnd - 1, selectionEnd);
                    selectionEnd--;
                    hasOverMaxLimit = true;
                }
                if (hasOverMaxLimit) {
                    Toast.makeText(CommentWithPicActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                }
                editText.setSelection(selectionEnd);
                editText.addTextChangedListener(this);
                tipsText.setText(StringUtil.countLength(s.toString()) + "/4000");
            }
        });
    }

    /**
     * Called lazily from showEmojiInputLayout, so until then the emoji fields are null, which is
     * why the other emoji methods check them for null.
     */
    private void bindEmojiViews() {
        emojiInputLayout = (FrameLayout) findViewById(R.id.emoji_input);
        bottomLayout = (LinearLayout) findViewById(R.id.messageActivityBottomLayout);
        showEmojiButton = (ImageView) bottomLayout.findViewById(R.id.show_emoji_button);
        showEmojiButton.setOnClickListener(emojiClickListener);

        emojiLayout = (LinearLayout) this.findViewById(R.id.message_activity_emoji_layout);
        emojiViewPager = (ViewPager) this.findViewById(R.id.message_activity_emoji_viewpager);
        emojiPage = (LinearLayout) this.findViewById(R.id.message_activity_emoji_page);
        emojiRadioGroup = (RadioGroup) this.findViewById(R.id.emoj_rg_view);
        emojiRadioGroup.setVisibility(View.GONE);
    }

    private View.OnClickListener emojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.show_emoji_button) {
                toggleEmojiPanel();
            }
        }
    };

    /**
     * Posted with a 200 ms delay after the keyboard is asked to hide, so the panel appears once
     * the keyboard has gone.
     */
    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            emojiLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * A null emojiLayout counts as hidden, so the first tap takes the show branch.
     */
    private void toggleEmojiPanel() {
        if (emojiLayout == null || emojiLayout.getVisibility() == View.GONE) {
            emojiShowing = true;
            showEmojiPanel();
        } else {
            emojiShowing = false;
            hideEmojiPanel();
            hideEmojiInputLayout();
        }
    }

    /**
     * The EmojiPanel is created on first use and reused, with refresh called on every show.
     */
    private void showEmojiPanel() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        IBinder windowToken = editText.getWindowToken();
        imm.hideSoftInputFromWindow(windowToken, 0);
        handler.postDelayed(showEmojiRunnable, 200L);
        if (emojiHelper == null) {
            emojiHelper = new EmojiPanel(this, this, emojiViewPager, emojiPage, 0);
        }
        emojiHelper.refresh();
    }

    /**
     * Cancelling the pending show runnable keeps a quick show-then-hide from making the panel
     * reappear 200 ms later.
     */
    private void hideEmojiPanel() {
        handler.removeCallbacks(showEmojiRunnable);
        if (emojiLayout != null) {
            emojiLayout.setVisibility(View.GONE);
        }
        emojiShowing = false;
    }

    private Runnable showInputRunnable = new Runnable() {
        @Override
        public void run() {
            emojiInputLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Binds the emoji views on first use, then shows the input area after the same 200 ms delay
     * used for the panel.
     */
    private void showEmojiInputLayout() {
        if (emojiInputLayout == null) {
            bindEmojiViews();
        }
        handler.postDelayed(showInputRunnable, 200L);
    }

    /**
     * Removes any pending show so the area stays hidden.
     */
    private void hideEmojiInputLayout() {
        handler.removeCallbacks(showInputRunnable);
        if (emojiInputLayout != null) {
            emojiInputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * getCount adds one trailing add cell below nine images: 3 pictures give 4 cells with the last
     * one ADD, while 9 give 9 image cells and no add cell; a null list gives a single add cell.
     */
    private class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (picPaths != null) {
                return picPaths.size() >= 9 ? 9 : (picPaths.size() + 1);
            } else {
                return 1;
            }
        }

        /**
         * Only valid for image positions; getView never calls it for the add cell, whose index
         * equals picPaths.size().
         */
        @Override
        public Object getItem(int position) {
            return picPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.addevent_pic_item, null);
            }
            ImageView photo = (ImageView) convertView.findViewById(R.id.addevent_pic);
            PicType type;
            // The last cell is the add cell only while fewer than nine pictures are held.
            if ((picPaths == null || picPaths.size() < 9) && position == getCount() - 1) {
                type = PicType.ADD;
                PickerImageLoader.loadImage("", photo);
                photo.setBackgroundResource(R.drawable.dickonline_add_pic);
            } else {
                type = PicType.PIC;
                // Clears the add drawable that a recycled view may still carry.
                photo.setBackgroundResource(0);
                PickerImageLoader.loadImage((String) getItem(position), photo);
            }
            // The tag is what the grid click listener reads to choose between preview and picking.
            convertView.setTag(R.id.addevent_pic_item_tag, type);
            return convertView;
        }
    }

    /**
     * 确认是否退出
     */
    private void confirmExit() {
        if (TextUtils.isEmpty(editText.getText().toString()) && picPaths.size() <= 0) {
            onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.clear_moment_content)
                    .setPositiveButton(R.string.forward_save, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }


    public void onExpressionSelected(ExpressionBean expression) {

    }

    /**
     * "/DEL" is sent as a delete key press so it removes text the way the keyboard would; any
     * other string replaces the current selection, and a negative start is clamped to 0.
     */
    public void insertEmoji(String str) {
        Editable editable = editText.getText();
        if ("/DEL".equals(str)) {
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        start = start < 0 ? 0 : start;
        end = start < 0 ? 0 : end;
        editable.replace(start, end, str);
    }

    /**
     * The cast in each case assumes the attachment matches its key; unknown keys are ignored.
     */
    @Override
    public void onItemSelected(String key, CustomAttachment2 attachment2) {
        switch (key) {
            case "emoji":
                insertEmoji(((EmojiAttachment) attachment2).getText());
                break;
            case "sticker":
                Sticker sticker = (Sticker) attachment2;
                onCustomEmojiSelected(sticker.getCatalog(), sticker.getChartlet());
                break;
            case "customExpression":
                onExpressionSelected((ExpressionBean) attachment2);
                break;
        }
    }

    public void onCustomEmojiSelected(String category, String item) {

    }

    @Override
    protected void onPublish() {
        //开始上传图片
        if (uploadedUrls == null) {
            uploadedUrls = new ArrayList<String>();
        }
        uploadedUrls.clear();
        if (picPaths.size() > 0) {
            LoadingDialog.show(this, getString(R.string.team_apply_sending), false);
            LoadingDialog.updateMessage("0/" + picPaths.size());
            for (int i = 0; i < picPaths.size(); i++) {
                String pathValue = picPaths.get(i).substring(7);
                new UploadTask().execute(new String[]{pathValue});
            }

        } else {
            //直接上传文字
            String content = editText.getText().toString().trim();
            if (content == null || content.length() <= 0) {
                Toast.makeText(this, R.string.input_content, Toast.LENGTH_SHORT).show();
            } else {
                LoadingDialog.show(this, getString(R.string.team_apply_sending), false);
                //图片列表为空,只上传一段文字
                JSONArray array = new JSONArray();
                String title = "title";
                new CultureSaveRequest(title, content, array, anonymous ? 1 : 0).execute();
            }
        }
    }

    /**
     * Any non-OK result is passed on with setResult and ignored. For 4120, a "from_local" result
     * adds the picked list, otherwise a single "file_path" is added only if it ends in .jpg, with
     * .mp4 and other endings ignored. For 4119, the list returned by the preview decides which
     * pictures remain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            setResult(resultCode);
            return;
        }
        switch (requestCode) {
            //选图或拍照完成
            case 4120:
                if (data == null) {
                    Toast.makeText(this, R.string.picker_image_error, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    boolean fromLocal = data.getBooleanExtra("from_local", false);
                    if (fromLocal) {
                        addPicsFromIntent(data);
                    } else {
                        String filePath = data.getStringExtra("file_path");

                        if (filePath.toLowerCase().endsWith(".mp4")) {
                            return;
                        } else if (filePath.toLowerCase().endsWith(".jpg")) {
                            addCapturedImage(filePath);
                        }
                    }
                }
                break;
            //查看大图
            case 4119:
                // resultPaths was filled by showPreview before request 4119 was started, so it is
                // not null here.
                resultPaths.clear();
                resultPaths = data.getStringArrayListExtra("result");

                //大图删除后,picPaths对应删除
                if (resultPaths == null || resultPaths.size() <= 0) {
                    picPaths.clear();
                } else if (picPaths != null && picPaths.size() > 0) {
                    Iterator<String> iterator = picPaths.iterator();
                    while (iterator.hasNext()) {
                        String nextItem = iterator.next();
                        boolean isItemContained = false;
                        //循环遍历该图片是否存在于结果集中
                        for (int i = 0, count = resultPaths.size(); i < count; i++) {
                            if (resultPaths.get(i).contains(nextItem)) {
                                isItemContained = true;
                                break;
                            }
                        }
                        if (!isItemContained) {
                            iterator.remove();
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Returns 0 for a null or empty list; used to work out the remaining room as 9 minus this
     * count.
     */
    private int selectedCount() {
        if (picPaths == null || picPaths.size() < 1) {
            return 0;
        } else {
            return picPaths.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler and keyboard threshold are set before listeners exist, and picPaths is
        // loaded before setupListeners creates the adapter that reads it.
        super.onCreate(savedInstanceState);
        contentView = getLayoutInflater().inflate(R.layout.activity_comment_pic, null);
        setContentView(contentView);
        handler = DelayedHandlerHelper.getHandler(this);
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        keyboardThreshold = screenHeight / 3; //阀值设置为屏幕高度的1/3
        initPublishButton();
        bindViews();
        setupListeners();
        // Registering lets onEventMainThread receive the save result; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The bus calls this on the main thread for each DickSaveContentEvent; the loading dialog is
     * closed first, then success finishes the screen and failure shows a toast.
     */
    public void onEventMainThread(DickSaveContentEvent e) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        if (e.success) {
            this.finish();
        } else
            Toast.makeText(this, getString(R.string.publish_failed), Toast.LENGTH_SHORT).show();
    }

    //弹出图片选择对话框
    private void showPickDialog() {
        String[] array = new String[]{
                getResources().getString(R.string.capture),
                getResources().getString(R.string.picker_image_folder)};
        new AlertDialog.Builder(this)
                .setItems(array, cameraDialogListener)
                .show();
    }

    /**
     * Type 2 means capture, and launchPicker then caps the count at one picture.
     */
    private void openCamera() {
        pickImages(false, (9 - selectedCount()), 2);
    }

    private void hideKeyboard() {
        KeyboardUtil.toggleKeyboard(this, false);
        editText.clearFocus();
    }

    /**
     * When camera permission is missing it is requested instead, and onPermissionGranted resumes
     * the capture.
     */
    private DialogInterface.OnClickListener cameraDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    if (!hasSysPermission("android.permission.CAMERA")) {
                        requestSysPermissions("android.permission.CAMERA");
                    } else {
                        openCamera();
                    }
                    break;
                case 1:
                    pickImages(false, (9 - selectedCount()), 1);
                    break;
            }
        }
    };


    /**
     * Consuming the back key routes every back press through the exit confirmation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    //上传照片任务
    public class UploadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return compressImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            uploadImage((String) o);
        }

        protected String compressImage(String... images) {
            return BitmapCache.compress(images[0]);
        }

        protected void uploadImage(String path) {
            // The endpoint is built from the current operator's base address plus
            // "/cultureupload/image".
            String uploadUrl = CurrentOperatorHolder.current.getKmsBase() + "/cultureupload/image";
            FileTransfer.uploadFile(mContext, uploadUrl, path, new TransferCallback() {

                @Override
                public void onSuccess(int arg0, String arg1, String responseString) {
                    // When the last expected response arrives, the save request goes out with
                    // every uploaded URL, and the progress text then shows, for example, "3/3".
                    uploadedUrls.add(responseString);
                    if (uploadedUrls.size() == picPaths.size())
                        publishComment();
                    LoadingDialog.updateMessage(uploadedUrls.size() + "/" + picPaths.size());
                }

                @Override
                public void onProgress(int currentSize, int totalSize) {

                }

                @Override
                public void onFailure() {
                    FileTransfer.setDebugMode(true);
                    // The dialog check means only the first failure dismisses the dialog and shows
                    // a toast; later failures do nothing visible.
                    if (LoadingDialog.isShowing()) {
                        LoadingDialog.dismiss();
                        Toast.makeText(mContext, R.string.publish_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Each uploaded URL becomes an object {"type":"image","src":url} in uploadedUrls order; the
     * trimmed text is sent with them and may be empty.
     */
    private void publishComment() {
        JSONArray array = new JSONArray();
        JSONObject item;
        for (int i = 0; i < uploadedUrls.size(); i++) {
            item = new JSONObject();
            item.put("type", "image");
            item.put("src", uploadedUrls.get(i));
            array.add(item);
        }
        String content = editText.getText().toString().trim();
        if (content == null) content = "";
        String title = "title";
        new CultureSaveRequest(title, content, array, anonymous ? 1 : 0).execute();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {     //底部布局弹出到上方就认为是键盘弹出了; 如果恰好是 emoji 被弹出也认为是键盘弹出的
        // With a threshold of 640, the bottom dropping from 1920 to 1000 (920 pixels) counts as
        // the keyboard opening: the emoji input area is shown if hidden, otherwise an open emoji
        // panel is closed. A rise of more than the threshold counts as the keyboard closing and
        // hides the input area unless the emoji panel is meant to be showing.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardThreshold) {
            if (emojiInputLayout == null || emojiInputLayout.getVisibility() != View.VISIBLE) {
                showEmojiInputLayout();
            } else if (emojiLayout != null && emojiLayout.getVisibility() == View.VISIBLE) {
                hideEmojiPanel();
            }
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardThreshold && !emojiShowing) { //键盘收起的时候
            hideEmojiInputLayout();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before the exit confirmation so the dialog isn't covered.
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
            confirmExit();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPermissionGranted(String permission) {
        if ("android.permission.CAMERA".equalsIgnoreCase(permission)) {
            // Permission is checked again before capturing, since the callback only names the
            // permission.
            if (hasSysPermission("android.permission.CAMERA")) {
                openCamera();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keyboard detection in onLayoutChange relies on this listener being attached to the root
        // layout.
        rootLayout.addOnLayoutChangeListener(this);
    }

}
