/*
 * Shows a sent location message on the side coded 1 as a map image with the address laid over it,
 * sized from the right-hand background drawable's aspect ratio. init finds the views and makes
 * mapView the inherited contentView, and bind fills in the address, sizes both views and installs
 * the handlers. Tapping the map opens the location picker with the stored latitude, longitude and
 * address. In the inherited selectMode, that tap and a tap on the whole row only flip selectBox.
 * Unlike the left-side holder, this one has no progress bar.
 */
package com.ixvelor.sfim.session.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.image.BitmapCache;
import com.ixvelor.sfim.location.geocode.LocationSettings;

public class LocationRightViewHolder extends MsgViewHolder {
    public ImageView mapView;// 图片
    public TextView addressView;
    private RelativeLayout wholeItemLayout;

    @Override
    public void init() {
        super.init();
        mapView = (ImageView) rootView.findViewById(R.id.asynMapLayout);
        addressView = (TextView) rootView.findViewById(R.id.address);
        wholeItemLayout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
        contentView = mapView;
    }

    @Override
    public void bind(Object data) {
        super.bind(data);
        final LocationAttachment attachment = (LocationAttachment) item.getMessage().getAttachment();

        addressView.setText(attachment.getAddress());
        int bgResourceId = R.drawable.bg_location_right;
        // Only the width-to-height ratio of bg_location_right, as sized against half the screen
        // width, is used.
        int[] bound = BitmapCache.getImageSize(getHalfScreenWidth(), bgResourceId, true);
        int boundWidth = bound[0];
        int boundHeight= bound[1];

        int contentWidth = context.getResources().getDimensionPixelOffset(R.dimen.card_chat_content_width);

        // Integer arithmetic with the multiply first: for bound 300x200 and contentWidth 540,
        // 200*540/300 = 360.
        int contentHeight = boundHeight * contentWidth/boundWidth;

        int xHi = context.getResources().getDimensionPixelOffset(R.dimen.margin_small_xxx);

        setViewsSize(contentWidth, contentHeight, mapView);
        // The address strip is the card width minus xHi, and 35% of the map height, truncated:
        // 360*0.35 = 126.
        setViewsSize(contentWidth - xHi, (int)(contentHeight * 0.35f), addressView);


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
                    // The cast requires context to be an Activity; the extras carry the message's
                    // coordinates and address.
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
        return R.layout.location_message_view_right_item;
    }

    @Override
    protected int getSide() {
        // Side code 1 goes with the right-item layout.
        return 1;
    }
}
