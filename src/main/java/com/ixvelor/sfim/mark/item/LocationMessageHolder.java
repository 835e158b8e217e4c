/*
 * Shows a marked location by its address text and, on tap, opens the map navigation screen with
 * the stored coordinates and address.
 */
package com.ixvelor.sfim.mark.item;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.location.activity.NavigationAmapActivity;
import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.holder.ItemData;

public class LocationMessageHolder extends MarkBaseViewHolder {
    private ImageView layoutImageView;
    private TextView addressView;

    public LocationMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initContent() {
        super.initContent();

        layoutImageView = (ImageView) itemView.findViewById(R.id.iv_mark_layout);
        addressView = (TextView) itemView.findViewById(R.id.tv_mark_address);

    }

    @Override
    public void bindData(TimelineAdapter adapter, int absolutePosition, int position, ItemData itemData, boolean selected) {
        super.bindData(adapter, absolutePosition, position, itemData, selected);
        if (msgAttachment == null) {
            return ;
        }

        // The attachment's title holds the address shown in the row.
        String address = msgAttachment.title;
        addressView.setText(address);
    }

    @Override
    public void onContentClick() {
        if (msgAttachment == null) {
            return ;
        }

        // lat and lng arrive as strings and are parsed with Double.parseDouble, which throws on
        // null or non-numeric text. They are passed to NavigationAmapActivity under the latitude,
        // longitude and address keys.
        Intent intent = new Intent();
        intent.putExtra("latitude", Double.parseDouble(msgAttachment.lat));
        intent.putExtra("longitude", Double.parseDouble(msgAttachment.lng));
        intent.putExtra("address", msgAttachment.title);
        intent.setClass(context, NavigationAmapActivity.class);
        context.startActivity(intent);
    }
}
