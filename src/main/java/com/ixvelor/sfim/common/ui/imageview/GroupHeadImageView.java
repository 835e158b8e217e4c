/*
 * Draws a group avatar made of up to three round member pictures that overlap inside one view. The
 * setters fill avatarBitmaps with three copies of a shared default bitmap. For each member shown,
 * they store the slot index in avatarIndexMap under the account's icon value and ask
 * PickerImageLoader to load the picture into one of three helper ImageViews. When a load finishes,
 * the callback swaps the bitmap into the matching slot and requests a redraw, and onDraw paints
 * the slots over whatever the base view draws. The list and map are shared with the callback, so
 * setMemberItems and setTeamMembers clear both before assigning slots again.
 */
package com.ixvelor.sfim.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.util.image.BitmapLoader;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evvirel.commons.util.Logger2;

public class GroupHeadImageView extends RecyclingImageView{

    /**
     * The paints are static, so every instance shares them. Only strokePaint is changed while
     * drawing, which is why drawAvatars sets its stroke width on each pass.
     */
    private final static Paint bitmapPaint = createBitmapPaint();

    private final static Paint strokePaint = createStrokePaint();

    private final static Paint maskPaint = createMaskPaint();

    private final static Paint fillPaint = createFillPaint();

    /**
     * For each of the three slots, entry [i][0] holds the top-left corner as fractions of the view
     * width and height, and drawAvatars reads only that first pair. With a 360 px view, slot 0
     * starts at (70, 0), slot 1 at (140, 140) and slot 2 at (0, 140).
     */
    private final static float[][][] avatarLayout = new float[][][]{
            {   {0.19444445f, 0}, {0.22222221f, 0.027777761f}  },
            {   {0.3888889f, 0.3888889f}, {0.41666663f, 0.41666663f}     },
            {   {0, 0.3888889f}, {0.027777761f, 0.41666663f} }
    };

    /**
     *
     * 头像加载回调方法。
     */
    private PickerImageLoader.LoadCallback avatarLoadCallback = null;

    /**
     * 群组头像数据列表（此数据中已包含默认头像)。
     */
    private List<Bitmap> avatarBitmaps = new ArrayList<>(3);
    /**
     * 默认头像位图。
     */
    private Bitmap defaultAvatar = null;

    /**
     * Maps an account icon value, the key stored by cacheAvatarIndex, to the slot in avatarBitmaps
     * that its loaded picture replaces.
     */
    private Map<String, Integer> avatarIndexMap = new HashMap<>();

    /**
     * Helper views handed to PickerImageLoader as load targets for slots 0, 1 and 2. This class
     * does not draw their content; slots are painted from avatarBitmaps.
     */
    private ImageView avatarView1;

    private ImageView  avatarView2;

    private ImageView avatarView3;

    public GroupHeadImageView(Context context) {
        this(context, null);
    }

    public GroupHeadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupHeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        avatarView1 = new ImageView(context);
        avatarView2 = new ImageView(context);
        avatarView3 = new ImageView(context);
        // Forces software rendering on API 11 and above, so the saveLayer and Porter-Duff masking
        // in drawAvatars are done in a software layer.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType( View.LAYER_TYPE_SOFTWARE, null);
        }
        if( avatarBitmaps == null ){
            showDefaultAvatars();
        }
        avatarLoadCallback = new PickerImageLoader.LoadCallback() {
            @Override
            public void onLoaded(String key, Drawable drawable) {
                //
                // 获取加载的 Bitmap 图片。
                //
                if( drawable instanceof BitmapDrawable ){
                    // Only keys registered by cacheAvatarIndex take effect, and the size check
                    // keeps a stored index from going past the list. postInvalidate can be called
                    // from any thread, unlike invalidate.
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if( key != null && avatarIndexMap != null && avatarIndexMap.get(key) != null){
                        int avatarIndex = avatarIndexMap.get(key);
                        if( avatarIndex < avatarBitmaps.size()){
                            avatarBitmaps.set(avatarIndex, bitmap);
                            postInvalidate();
                        }
                    }
                }
            }
            @Override
            public void onFailed(String key, Exception exception) {
            }
        };

    }

    /**
     * 绘制群组头像图片。
     *
     * @param canvas
     * 移动画布对象。
     *
     * @param width
     * GroupHeadImageView 控件内容宽度。
     *
     * @param height
     * GroupHeadImageView 控件内容高度。
     *
     * @param avtars
     * 群组头像数组（第一个头像位于顶部，以下依次排列）。
     */
    private void drawAvatars(Canvas canvas, int width, int height, List<Bitmap> avtars ){
        // Returns without drawing when the list is null. At most three slots are drawn, and
        // looping from the last index down leaves slot 0 painted on top of the others.
        if (avtars == null) return;

        //
        // 确定头像绘制个数。
        //
        int avatarCount = Math.min(avatarLayout.length, avtars.size());

        //
        // 绘制头像，如果有多个，则逆序绘制。
        //
        for (int i = avatarCount - 1; i >= 0; i--) {
            //
            // 获取绘制头像。
            //
            Bitmap avatar = avtars.get(i);

            //
            // 获取头像左上角坐标。
            //
            float[] offset = new float[]{
                    avatarLayout[i][0][0] * width,
                    avatarLayout[i][0][1] * height
            };

            //
            // 计算绘制画布。
            //
            float radius = 0.30555555f * width;
            // With a 360 px wide view, the radius is 110, so slot 0's square runs from (70, 0) to
            // (290, 220).
            RectF rect = new RectF(
                    offset[0],
                    offset[1],
                    offset[0] + radius * 2,
                    offset[1] + radius * 2
            );
            // This outer layer holds the bitmap and the stroke, so the circle mask below affects
            // only this slot and not the slots already drawn beneath it.
            canvas.saveLayer( rect, null, Canvas.ALL_SAVE_FLAG );
            //
            // 绘制图片
            //
            Matrix matrix = new Matrix();
            // Scales the bitmap to the view size, then by 0.6111111, which is twice the radius
            // factor. In a square view the picture then fills the rect exactly: 360 px gives 220
            // px.
            matrix.postScale( width / (float)avatar.getWidth(), height / (float)avatar.getHeight());
            matrix.postScale( 0.61111110f, 0.61111110f );
            // The translate is undone right after drawing, so the circle coordinates below stay in
            // view space.
            canvas.translate( offset[0], offset[1] );
            canvas.drawBitmap( avatar, matrix, bitmapPaint );
            canvas.translate( -offset[0], -offset[1] );

            //
            // 绘制白色描边。
            //
            Paint paint = strokePaint;
            // The stroke width is the radius minus 0.2777778 of the width, which is 110 - 100 = 10
            // px at 360 px. The stroke is centred on the circle edge, so after masking only its
            // inner half remains as a white ring.
            paint.setStrokeWidth( radius - 0.27777780f * width );
            canvas.drawCircle(
                    offset[0] + radius,
                    offset[1] + radius,
                    radius,
                    paint
            );

            //
            // 绘制圆形区域。
            //
            canvas.saveLayer( rect, maskPaint, Canvas.ALL_SAVE_FLAG );
            // The inner layer is composited with maskPaint's DST_IN when it is restored. The outer
            // layer then keeps only the pixels covered by this filled circle, which turns the
            // square bitmap round.
            canvas.drawCircle(
                    offset[0] + radius,
                    offset[1] + radius,
                    radius,
                    fillPaint
            );
            // Pops the mask layer and applies DST_IN. The restore that follows draws the masked
            // slot onto the canvas.
            canvas.restore();

            //
            // 回复画布。
            //
            canvas.restore();
        }
    }

    /**
     * 创建头像绘制画笔。
     *
     * @return Paint 对象。
     */
    private final static Paint createBitmapPaint(){
        Paint bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        return bitmapPaint;
    }

    /**
     * 创建道边绘制画笔工具。
     * @return Paint 对象。
     */
    private final static Paint createStrokePaint(){
        Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFFFFFFF);
        return strokePaint;
    }

    /**
     * 创建遮罩绘制画笔工具。
     * @return Paint 对象。
     */
    private final static Paint createMaskPaint(){
        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // DST_IN keeps destination pixels only where this paint's layer has alpha; drawAvatars
        // uses this to cut each avatar to a circle.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        return maskPaint;
    }

    /**
     * 创建绘制画笔工具。
     * @return Paint 对象。
     */
    private static Paint createFillPaint() {
        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // Under the DST_IN mask only the alpha of this colour matters, and opaque black keeps the
        // covered pixels fully.
        fillPaint.setColor(0xFF000000);
        return fillPaint;
    }

    /**
     * 加载群组成员头像到 Bitmap 图片。
     * @param account
     *      账号
     * @param avatarIndex
     *      头像序号
     */
    private void loadAvatar(String account, int avatarIndex){

        // Without an icon value no slot is registered and no load starts, so that slot keeps the
        // default bitmap.
        if( cacheAvatarIndex( account, avatarIndex ) == false ){
            return;
        }

        // Indices 0 to 2 select a helper view, and callers in this class pass only these.
        ImageView imageView = null;
        if( avatarIndex == 0 ){
            imageView = avatarView1;
        }
        else if( avatarIndex == 1 ){
            imageView = avatarView2;
        }
        else if( avatarIndex == 2 ){
            imageView = avatarView3;
        }
        PickerImageLoader.loadImageIfPresent(account, imageView, avatarLoadCallback);
    }

    /**
     * 将默认头像显示到头像控件上。
     */
    public void showDefaultAvatars(){

        int width = getWidth();
        int height = getHeight();
        if( avatarBitmaps == null ) avatarBitmaps = new ArrayList<>(3);
        // defaultAvatar is built from the view size at the first call and then reused, even if the
        // size changes later; drawAvatars rescales it anyway.
        if( defaultAvatar == null ){
            defaultAvatar = BitmapLoader.createScaledBitmap(getResources(), R.drawable.avatar_def, width, height);
        }
        // Resets all three slots to the default picture.
        avatarBitmaps.clear();
        for(int i=0; i<3; i++) {
            avatarBitmaps.add(defaultAvatar);
        }

        PickerImageLoader.clearImage(avatarView1);
        PickerImageLoader.clearImage(avatarView2);
        PickerImageLoader.clearImage(avatarView3);

        invalidate();
    }

    /**
     * 根据指定群组或讨论组成员设置群组或讨论组的头像。
     * @param memberItems
     * 群成员列表。
     */
    public void setMemberItems( List<TeamMemberAdapter.MemberItem> memberItems ){

        int width = getWidth();
        int height = getHeight();
        if( avatarBitmaps == null ){
           avatarBitmaps = new ArrayList<>(3);
        }

        try {

            if (defaultAvatar == null) {
                defaultAvatar = BitmapLoader.createScaledBitmap(getResources(), R.drawable.avatar_def, width, height);
            }
            avatarBitmaps.clear();
            avatarIndexMap.clear();
            for (int i = 0; i < 3; i++) {
                avatarBitmaps.add(defaultAvatar);
            }
            //
            // 根据讨论组成员人数，分别设置头像。
            //
            if( TeamMemberAdapter.TeamMemberItemTag.ADD.equals(memberItems.get(0).getTag())){
                if( memberItems.size() == 2 ){
                    loadAvatar(memberItems.get(1).getAccid(), 0);
                    PickerImageLoader.clearImage(avatarView2);
                    PickerImageLoader.clearImage(avatarView3);
                }
                else if( memberItems.size() == 3 ){
                    loadAvatar(memberItems.get(1).getAccid(), 0);
                    loadAvatar(memberItems.get(2).getAccid(), 1);

                    PickerImageLoader.clearImage(avatarView3);
                }
                else if( memberItems.size() > 3 ){
                    loadAvatar(memberItems.get(1).getAccid(), 0);
                    loadAvatar(memberItems.get(2).getAccid(), 1);
                    loadAvatar(memberItems.get(3).getAccid(), 2);
                }
            }
            else{
                // Without an ADD item, the first three items fill slots 0 to 2 in order, and any
                // further items are ignored.
                if( memberItems.size() == 1 ){
                    loadAvatar( memberItems.get(0).getAccid(), 0 );

                    PickerImageLoader.clearImage(avatarView2);
                    PickerImageLoader.clearImage(avatarView3);
                }
                else if( memberItems.size() == 2 ){
                    loadAvatar( memberItems.get(0).getAccid(), 0 );
                    loadAvatar( memberItems.get(1).getAccid(), 1 );

                    PickerImageLoader.clearImage(avatarView3);
                }
                else if( memberItems.size() > 2 ){
                    loadAvatar( memberItems.get(0).getAccid(), 0 );
                    loadAvatar( memberItems.get(1).getAccid(), 1 );
                    loadAvatar( memberItems.get(2).getAccid(), 2 );
                }
            }
        }
        catch (Exception e) {
            // Errors are logged and not rethrown. The invalidate below runs either way and shows
            // whatever slots were set.
            Logger2.error(GroupHeadImageView.class, "Exception.", e);
        }

        invalidate();
    }

    /**
     * 缓存头像位置，当头像图片加载成功后，通知正确绘制到指定位置。
     * @param account
     *          账号
     * @param index
     *          头像索引值
     * @return
     *          正确缓存返回true, 否则false。
     */
    public boolean cacheAvatarIndex( String account, int index ){

        // The icon value, not the account, is the key, so it has to match the key the loader
        // passes to onLoaded. A second account with the same icon value overwrites the earlier
        // slot.
        String base64 = AccountManager.getAccountIcon( account );
        if( avatarIndexMap == null || TextUtils.isEmpty(base64) ) return false;
        avatarIndexMap.put( base64, index);

        return true;
    }

    /**
     * 根据群组或讨论组成员设置群组或讨论组的头像。
     * @param members
     *      群成员信息列表
     */
    public void setTeamMembers( List<TeamMember> members )
    {
        int width = getWidth();
        int height = getHeight();
        if( avatarBitmaps == null ){
            avatarBitmaps = new ArrayList<>(3);
        }
        // Both shared structures are cleared before the try, so they are reset even if the loading
        // below fails.
        avatarBitmaps.clear();
        avatarIndexMap.clear();
        try {

            if (defaultAvatar == null) {
                defaultAvatar = BitmapLoader.createScaledBitmap(getResources(), R.drawable.avatar_def, width, height);
            }
            for (int i = 0; i < 3; i++) {
                avatarBitmaps.add(defaultAvatar);
            }
            PickerImageLoader.clearImage(avatarView1);
            PickerImageLoader.clearImage(avatarView2);
            PickerImageLoader.clearImage(avatarView3);
            //
            // 根据讨论组成员人数，分别设置头像。
            //
            if( members.size() == 1 ){
                TeamMember member = members.get(0);
                if( member != null ){
                    loadAvatar( member.getAccount(), 0);
                }
            }
            else if( members.size() == 2 ){
                TeamMember member = members.get(0);
                if( member != null ){
                    loadAvatar( member.getAccount(), 0);
                }
                member = members.get(1);
                if( member != null ){
                    loadAvatar( member.getAccount(), 1);
                }
            }
            else if( members.size() > 2 ) {
                TeamMember member = members.get(0);
                if( member != null ){
                    loadAvatar( member.getAccount(), 0);
                }
                member = members.get(1);
                if( member != null ){
                    loadAvatar( member.getAccount(), 1);
                }
                member = members.get(2);
                if( member != null ){
                    loadAvatar( member.getAccount(), 2);
                }
            }
            // Unlike in setMemberItems, invalidate is inside the try, so an exception skips the
            // redraw request.
            invalidate();
        }
        catch (Exception e) {
            Logger2.error(GroupHeadImageView.class, "Exception.", e);
        }
    }

    /**
     * 重绘群组头像控件。
     *
     * @param canvas
     *          可移动的画布参数。
     */
    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The base image is drawn first, so the avatar circles are painted over it.
        super.onDraw(canvas);
        drawAvatars(canvas, width, height, avatarBitmaps);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The helper views are measured with this view's specs, so their size follows it.
        avatarView1.measure(widthMeasureSpec, heightMeasureSpec);
        avatarView2.measure(widthMeasureSpec, heightMeasureSpec);
        avatarView3.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        avatarView1.setLayoutParams(params);
        avatarView2.setLayoutParams(params);
        avatarView3.setLayoutParams(params);
    }

    /**
     * Shows the avatars of the members: a list of TeamMember or of TeamMemberAdapter.MemberItem;
     * an empty or null list shows the default avatars.
     */
    @SuppressWarnings("unchecked")
    public void setMembers(List<?> members) {
        // Dispatch looks only at the first element. Any list whose first item is not a TeamMember
        // goes to setMemberItems.
        if (members == null || members.isEmpty()) {
            showDefaultAvatars();
        } else if (members.get(0) instanceof TeamMember) {
            setTeamMembers((List<TeamMember>) members);
        } else {
            setMemberItems((List<TeamMemberAdapter.MemberItem>) members);
        }
    }
}
