/*
 * Shows a received location message as a map image with the address laid over it, sized from a
 * background drawable's aspect ratio. init finds the views and makes mapView the inherited
 * contentView. bind hides the progress bar, fills in the address, computes the two view sizes and
 * installs the tap handlers. A tap on the map opens the location picker with the message's
 * latitude, longitude and address, unless the inherited selectMode is on; in that case it only
 * flips selectBox, as a tap on the whole row does.
 */
package com.ixvelor.sfim.session.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.image.BitmapCache;
import com.ixvelor.sfim.location.geocode.LocationSettings;

public class LocationLeftViewHolder extends MsgViewHolder {

    private ImageView mapView;// 图片
    private TextView addressView;
    /**
     * Public progress bar that is hidden in both init and bind, so a reused holder never shows it.
     */
    public ProgressBar downloadProgress;
    private LinearLayout wholeItemLayout;

    @Override
    public void init() {
        super.init();
        mapView = (ImageView) rootView.findViewById(R.id.asynMapLayout);
        addressView = (TextView) rootView.findViewById(R.id.address);
        downloadProgress = (ProgressBar) rootView.findViewById(R.id.sns_audio_download_progressBar);
        downloadProgress.setVisibility(View.GONE);
        wholeItemLayout = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
        contentView = mapView;
    }

    @Override
    public void bind(Object data) {
        super.bind(data);
        downloadProgress.setVisibility(View.GONE);
        final LocationAttachment attachment = (LocationAttachment) item.getMessage().getAttachment();

        addressView.setText(attachment.getAddress());
        int bgResourceId = R.drawable.bg_location_left;
        // bound holds the width and height of bg_location_left as BitmapCache sizes it against
        // half the screen width; only their ratio is used below.
        int[] bound = BitmapCache.getImageSize(getHalfScreenWidth(), bgResourceId, true);

        int boundWidth = bound[0];
        int boundHeight= bound[1];

        // 定位图片拉伸
        int contentWidth = context.getResources().getDimensionPixelOffset(R.dimen.card_chat_content_width);

        // The height keeps the drawable's aspect ratio at the fixed card width, and multiplying
        // before dividing keeps integer precision: for bound 400x300 and contentWidth 600,
        // 300*600/400 = 450.
        int contentHeight = boundHeight * contentWidth/boundWidth;

        int xHi = context.getResources().getDimensionPixelOffset(R.dimen.margin_small_xxx);

        setViewsSize(contentWidth, contentHeight, mapView);
        // The address strip is narrower than the map by the margin xHi and is 35% of the map
        // height, truncated: 450*0.35 = 157.5 becomes 157.
        setViewsSize(contentWidth - xHi, (int)(contentHeight * 0.35f), addressView);

        // The values are captured as finals so the click listener below can use them.
        final String address = attachment.getAddress();
        final double latitude = attachment.getLatitude();
        final double longitude = attachment.getLongitude();

        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean checked = selectBox.isChecked();
                    selectBox.setChecked(!checked);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("address", address);
                    // The cast requires context to be an Activity; the coordinates and address
                    // travel as the latitude, longitude and address extras.
                    LocationSettings.startLocationPicker(((Activity) context), intent, 4112);
                }
            }
        });
        wholeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean checked = selectBox.isChecked();
                    selectBox.setChecked(!checked);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.location_message_view_left_item;
    }

    @Override
    protected int getSide() {
        return 0;
    }
}
