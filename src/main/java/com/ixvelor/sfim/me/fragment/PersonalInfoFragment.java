/*
 * Shows the signed-in user's profile and lets the user edit it. Each time the screen resumes it
 * reads the current user from AccountManager and fills the text rows. The signature, mobile,
 * landline and email rows open their own screens, while gender and avatar are edited here. For the
 * avatar, a chooser starts the camera (request 257) or the gallery (256), onActivityResult sends
 * the image to a system crop (258), and the cropped file is decoded, recompressed, written to
 * external storage and uploaded. The returned string is then stored in prefs and in the user
 * record through switchAccount. For gender, a picker calls updatePersonInfo and saves the result
 * locally when the server answers true.
 */
package com.ixvelor.sfim.me.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.PrefsStore;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.dialog.OptionPickerDialog;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.uri.FilePathResolver;
import com.ixvelor.sfim.common.util.sys.PermissionUtil;
import com.ixvelor.sfim.me.model.PersonInfoBean;
import com.ixvelor.sfim.setting.activity.ChangeMobileActivity;
import com.ixvelor.sfim.utils.FileUriUtil;
import com.ixvelor.sfim.xcbean.MeBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.GenericActivity;
import evvirel.commons.ui.PermissionRequest;
import evvirel.commons.util.Logger2;

// 个人信息
public class PersonalInfoFragment extends TFragment {
    /**
     * API 19 is the threshold that decides whether a gallery URI is first resolved to a real file
     * path before cropping.
     */
    private boolean isKitKat = Build.VERSION.SDK_INT >= 19;
    private RelativeLayout avatarLayout; // 头像布局
    private RelativeLayout signatureLayout; // 个性签名布局
    private RelativeLayout genderLayout; // 性别布局
    private RelativeLayout mobileLayout; // 手机号布局
    private RelativeLayout phoneLayout; // 固定电话布局
    private RelativeLayout emailLayout; // 邮箱布局
    private XCRoundImageView avatarView; // 头像
    private TextView nameView; // 用户名
    private TextView accountView; // 帐号
    private TextView genderView; // 性别
    private TextView signatureView; // 个性签名
    private TextView mobileView; // 手机号
    private TextView phoneView; // 固定电话
    private TextView emailView; // 邮箱
    /**
     * Reloaded from AccountManager before each use, so a local edit always starts from the latest
     * stored user.
     */
    private MeBean meBean; // 用户bean
    private OptionPickerDialog optionDialog;// 选择框
    private ApiRequests apiRequests;
    /**
     * Set by startCrop and read when the crop result (258) arrives. These two fields are the only
     * link between the crop request and its output file.
     */
    private Uri cropUri = null;
    private String cropPath = null;

    // 选择框
    DialogInterface.OnClickListener pickerListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the item index from showAvatarOptions: 0 is capture, 1 is gallery.
            switch (which) {
                case 0:
                    // When the camera permission is missing it is requested first, and the camera
                    // starts only from the grant callback.
                    if (checkPermission(Manifest.permission.CAMERA)) {
                        startCamera();
                    } else {
                        requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA}, new PermissionRequest() {
                            @Override
                            public void onPermissionGranted() {
                                startCamera();
                            }
                        });
                    }
                    break;
                case 1:
                    // Any image picker may answer this request; its content URI comes back to
                    // onActivityResult under code 256.
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // 选择图库
                    startActivityForResult(intent, 256);
                    break;
                default:
                    break;
            }
        }

        private void startCamera() {
            // The camera writes the full photo to head.png in the external storage root.
            // onActivityResult rebuilds this same path for code 257 instead of reading the result
            // intent, so the two paths must stay identical.
            Uri fileUri = FileUriUtil.getFileUri(new File(Environment.getExternalStorageDirectory().getPath(), "head.png"));
            Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent2.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // 拍照
            startActivityForResult(intent2, 257);
        }
    };


    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        // 编辑头像
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarOptions();
            }
        });
        // 编辑性别
        genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderPicker();
            }
        });
        // 编辑个性签名
        signatureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenericFragmnetActivity.startFromContext(getActivity(), MeSignatureFragment.class, null);
            }
        });
        // 编辑手机
        mobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeMobileActivity.start(getActivity());
            }
        });
        // 编辑固定电话
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenericFragmnetActivity.startFromContext(getActivity(), MePhoneFragment.class, null);
            }
        });
        // 编辑邮箱
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenericFragmnetActivity.startFromContext(getActivity(), MeEmailFragment.class, null);
            }
        });
    }

    /**
     * 加载界面
     */
    private void initViews(View view) {
        // All view fields are looked up here, so this must run before bindListeners and
        // refreshInfo, which use them.
        getActivity().setTitle(R.string.title_activity_personal_info);
        avatarLayout = view.findViewById(R.id.layout_avatar);
        avatarView = view.findViewById(R.id.avatar);
        nameView = view.findViewById(R.id.name);
        genderLayout = view.findViewById(R.id.layout_sex);
        genderView = view.findViewById(R.id.sex);
        signatureLayout = view.findViewById(R.id.layout_signature);
        signatureView = view.findViewById(R.id.signature);
        mobileLayout = view.findViewById(R.id.layout_mobile);
        mobileView = view.findViewById(R.id.mobile);
        phoneLayout = view.findViewById(R.id.layout_phone);
        phoneView = view.findViewById(R.id.phone);
        emailLayout = view.findViewById(R.id.layout_email);
        emailView = view.findViewById(R.id.email);
        accountView = view.findViewById(R.id.account);
    }

    /**
     * 处理回包
     */
    private void handleAvatarResult(BaseEntity<String> response) {
        // Sends a refresh broadcast tagged AVATAR_UPDATE as soon as the server has accepted the
        // upload.
        GenericActivity.sendRefreshBroadcast(getActivity(), "AVATAR_UPDATE", null);

        // 更新头像
        PrefsStore.getInstance().setImgUrl(response.obj);
        meBean = AccountManager.getCurrentUser();
        meBean.icon = response.obj;
        // The edited bean is saved through switchAccount with false. The loading dialog opened by
        // uploadAvatar is closed here on either outcome, and no message is shown on failure.
        AccountManager.switchAccount(getActivity(), meBean, false, new AccountManager.SwitchCallback() {
            @Override
            public void onSuccess() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable error) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * 处理回包
     */
    private void handleGenderResult(BaseEntity<Boolean> response, final String gender) {
        // The server answers with a Boolean. When it is false, nothing is saved, and the loading
        // dialog shown by updateGender is dismissed here.
        meBean = AccountManager.getCurrentUser();
            if (response.obj) {

                // The female label maps to 1 and any other label maps to 0, matching updateGender
                // and the 0-is-male reading in refreshInfo.
                if (getActivity().getResources().getString(R.string.female).equals(gender)) {
                    meBean.gender = 1;
                } else {
                    meBean.gender = 0;
                }

                AccountManager.switchAccount(getActivity(), meBean, false, new AccountManager.SwitchCallback() {
                    @Override
                    public void onSuccess() {
                        // The label changes only after the local save succeeds.
                        genderView.setText(gender);
                        LoadingDialog.dismiss();
                        CommonHelper.showLongToast(getActivity(), getString(R.string.save_sign_ok));
                    }

                    @Override
                    public void onError(Throwable error) {
                        LoadingDialog.dismiss();
                        CommonHelper.showLongToast(getActivity(), getString(R.string.save_sign_failed));
                    }
                });
            } else {
                LoadingDialog.dismiss();
            }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(File file) {
        // The dialog stays up until a callback dismisses it. On success this happens only after
        // handleAvatarResult finishes its local save.
        LoadingDialog.show(getActivity(), getString(R.string.data_loading), false);
        apiRequests.uploadImage(file, new ResultCallback<BaseEntity<String>>() {
            @Override
            public void onSuccess(BaseEntity<String> response) {
                handleAvatarResult(response);
            }

            @Override
            public void onError(Throwable error) {
                LoadingDialog.dismiss();
                CommonHelper.showError(getActivity(), error);
            }
        });
    }

    /**
     * 显示picker
     */
    private void showGenderPicker() {
        // 选择性别
        if (optionDialog == null) {
            // The dialog is built once and reused. Its options are the male and female labels, in
            // that order.
            List<String> options = new ArrayList<>();
            options.add(getActivity().getResources().getString(R.string.male));
            options.add(getActivity().getResources().getString(R.string.female));
            optionDialog = new OptionPickerDialog(getActivity(), options, new OptionPickerDialog.OptionPickerListener() {
                @Override
                public void onItemSelected(String value) {
                    optionDialog.dismiss();
                    // A value equal to the cancel label closes the picker without sending a
                    // request.
                    if (!value.equals(getString(R.string.cancel)))
                        updateGender(value);
                }
            });
        }
        optionDialog.show();
    }

    /**
     * 更新性别
     */
    private void updateGender(final String gender) {
        LoadingDialog.show(getActivity(), getString(R.string.data_loading), false);
        PersonInfoBean personInfo;
        // Example: choosing the female label sends PersonInfoBean(1); the male label, or any other
        // value, sends PersonInfoBean(0).
        if (getActivity().getResources().getString(R.string.female).equals(gender)) {
            personInfo = new PersonInfoBean(1);
        } else {
            personInfo = new PersonInfoBean(0);
        }
        apiRequests.updatePersonInfo(personInfo, new ResultCallback<BaseEntity<Boolean>>() {
            @Override
            public void onSuccess(BaseEntity<Boolean> response) {
                handleGenderResult(response, gender);
            }

            @Override
            public void onError(Throwable error) {
                LoadingDialog.dismiss();
                CommonHelper.showError(getActivity(), error);
            }
        });
    }

    /**
     * 更新信息
     */
    private void refreshInfo() {
        meBean = AccountManager.getCurrentUser();
        // With no current user, every row except mobile and account shows the grey not-set
        // placeholder, and the method returns early.
        if (meBean == null) {
            nameView.setText("");
            genderView.setText(R.string.not_set);
            genderView.setTextColor(getResources().getColor(R.color.gray_ff999999));
            signatureView.setText(R.string.not_set);
            signatureView.setTextColor(getResources().getColor(R.color.gray_ff999999));
            phoneView.setText(R.string.not_set);
            phoneView.setTextColor(getResources().getColor(R.color.gray_ff999999));
            emailView.setText(R.string.not_set);
            emailView.setTextColor(getResources().getColor(R.color.gray_ff999999));
            return;
        }
        nameView.setText(meBean.name);
        // A null gender means unset. 0 shows male and any other value shows female.
        if (meBean.gender != null) {
            genderView.setText(meBean.gender == 0 ? R.string.male : R.string.female);
        } else {
            genderView.setText(R.string.not_set);
            genderView.setTextColor(getResources().getColor(R.color.gray_ff999999));
        }
        if (!TextUtils.isEmpty(meBean.remark)) {
            signatureView.setText(meBean.remark);
        } else {
            signatureView.setText(R.string.not_set);
            signatureView.setTextColor(getResources().getColor(R.color.gray_ff999999));
        }
        mobileView.setText(meBean.mobile);
        if (!TextUtils.isEmpty(meBean.phone)) {
            phoneView.setText(meBean.phone);
        } else {
            phoneView.setText(R.string.not_set);
            phoneView.setTextColor(getResources().getColor(R.color.gray_ff999999));
        }
        if (!TextUtils.isEmpty(meBean.email)) {
            emailView.setText(meBean.email);
        } else {
            emailView.setText(R.string.not_set);
            emailView.setTextColor(getResources().getColor(R.color.gray_ff999999));
        }
        // The account row shows jobNumber, not the accid used for the avatar cache.
        accountView.setText(meBean.jobNumber);
    }

    /**
     * 更改头像
     */
    private void showAvatarOptions() {
        // Item order matters: index 0 and index 1 are the cases handled in pickerListener.
        String[] array = new String[]{getResources().getString(R.string.capture), getResources().getString(R.string.picker_image_folder)};
        new AlertDialog.Builder(getActivity()).setItems(array, pickerListener).show();
    }

    // 将进行剪裁后的图片显示到UI界面上
    private void showCropResult() {
        try {
            // Reads the JPEG the crop activity wrote to cropUri. saveBitmap also triggers the
            // upload, so the preview is set only if encoding did not throw. Any exception is
            // logged and leaves the avatar unchanged.
            Bitmap bmp = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(cropUri));
            saveBitmap(bmp);
            avatarView.setImageBitmap(bmp);
        } catch (Exception e) {
            Logger2.error(getActivity().getClass(), "showCropImage", e);
        }
    }

    public void saveBitmap(Bitmap mBitmap) {
        // Saved under the app's own image folder on external storage, which is a different file
        // from the camera's head.png in the storage root.
        File pic = new File(Environment.getExternalStorageDirectory() + "/" + getActivity().getPackageName() + "/image/head.png");
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        mBitmap.compress(Bitmap.CompressFormat.PNG, options, baos);

        //循环判断如果压缩后图片是否大于500kb,大于继续压缩
        while (baos.toByteArray().length > 500 * 1024 && options > 30) {
            baos.reset();//重置baos即清空baos
            options -= 10;//每次都减少10
            //将压缩后的图片保存到baos中
            mBitmap.compress(Bitmap.CompressFormat.PNG, options, baos);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(pic);
            pic.createNewFile();
            out.write(baos.toByteArray());
            out.flush();

            // The upload is requested only after the bytes are written and flushed. An IOException
            // while writing skips it and is only logged.
            uploadAvatar(pic);
        } catch (IOException e) {
            Logger2.error(getActivity().getClass(), "PersonalInfoFragment", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger2.error(getActivity().getClass(), "PersonalInfoFragment", e);
                }
            }
        }
    }

    public void startCrop(Uri uri) {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "/avatar_crop.jpg");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            Logger2.error(getActivity().getClass(), "file exception", e);
        }
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");

        // From API 24 on, the incoming URI can be a FileProvider content URI, so the crop app
        // needs read and write grants to use it.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // The crop is requested as a 200 by 200 pixel square.
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // Any old output is deleted first, so the existence check for code 258 reflects only the
        // new crop.
        cropPath = Environment.getExternalStorageDirectory() + "/" + getActivity().getPackageName() + "/image/avatar_crop.jpg";
        final File cropFile = new File(cropPath);
        if (cropFile.isFile() && cropFile.exists()) {
            cropFile.delete();
        }
        cropUri = Uri.fromFile(cropFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        // The crop is asked to write JPEG, which showCropResult decodes.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // 图片剪裁
        startActivityForResult(intent, 258);
    }

    /**
     * Thin wrapper so the camera branch can test one permission against the host activity.
     */
    public boolean checkPermission(String permission) {
        return PermissionUtil.checkPermission(getActivity(), permission);
    }

    // 在onActivityResult()方法中处理返回的Uri
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than cancel is handled, including RESULT_OK.
        if (resultCode != Activity.RESULT_CANCELED) {
            Uri uri = null;
            switch (requestCode) {
                case 256:// 选择图库
                    uri = data.getData();
                    if (isKitKat) {
                        // The gallery content URI is turned into a file path. On API 24+ it is
                        // wrapped again in a FileProvider URI whose authority is the package name
                        // plus ".fileprovider", and below 24 it becomes a file URI.
                        String realPath = FilePathResolver.getFilePathFromUri(NimApplication.getInstance(), uri);
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", new File(realPath));
                            startCrop(uri);
                        } else {
                            uri = Uri.parse("file:///" + realPath);
                            startCrop(uri);
                        }
                    } else {
                        // Before API 19 the gallery URI is passed to the crop as received.
                        startCrop(uri);
                    }
                    break;
                case 257:// 拍照
                    // Rebuilds the exact path given to the camera in startCamera, because the
                    // captured image is found by path, not through data.
                    uri = FileUriUtil.getFileUri(new File(Environment.getExternalStorageDirectory().getPath(), "head.png"));

                    startCrop(uri);
                    break;
                case 258://图片已经剪裁
                    // The preview and upload run only if the crop actually produced its output
                    // file.
                    File corpFile = new File(cropPath);
                    if (corpFile.exists() && corpFile.isFile()) {
                        showCropResult();
                    }
                    break;
            }
        }
        // The superclass sees every result, handled or not, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The current user is read here because its accid is needed to load the cached avatar.
        meBean = AccountManager.getCurrentUser();
        View view = inflater.inflate(R.layout.fragment_personal_info, container, false);
        // The request helper is created with this fragment, before any listener can fire a
        // request.
        apiRequests = new ApiRequests(this);
        initViews(view);

        PickerImageLoader.loadCachedAvatar(meBean.accid, avatarView);

        bindListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are refilled on every resume, so edits made on the signature, mobile, phone and
        // email screens appear when the user returns.
        refreshInfo();
    }

}
