/*
 * Shows a list of MaterialBean entries as rows, each a name label with an icon above it picked
 * from the material's type. getView inflates a row only when no recycled view is passed in. For a
 * fresh row, the MaterialViewHolder stores itself as the view's tag, so later binds get it back
 * through getTag. Row taps go to the OnMaterialClickListener set through setListener. The handler
 * reads the field at click time, so a listener set after binding still receives taps.
 */
package com.ixvelor.sfim.meeting.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.meeting.model.MaterialBean;

import java.util.List;

public class MaterialAdapter extends BaseAdapter {

    private Context context;

    /**
     * May be null, in which case getCount reports zero rows and getItem returns null.
     */
    private List<MaterialBean> materials;

    private OnMaterialClickListener listener;

    public MaterialAdapter(Context context, List<MaterialBean> materials) {
        this.context = context;
        this.materials = materials;
    }

    public void setListener(OnMaterialClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return (materials == null ? 0 : materials.size());
    }

    @Override
    public Object getItem(int position) {
        return (materials == null ? null : materials.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MaterialBean bean = materials.get(position);
        MaterialViewHolder holder;
        if (convertView == null) {
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it, since the list attaches the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.meeting_attchment_item, parent, false);
            holder = new MaterialViewHolder(convertView);
        } else {
            // Every recycled row carries its holder in the tag, because the holder constructor
            // sets it on the view it wraps.
            holder = (MaterialViewHolder) convertView.getTag();
        }
        holder.nameView.setText(bean.getMaterialName());
        // The default icon is loaded first and only the extensions listed below replace it, so
        // unknown types such as "txt" keep the default.
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_meeting_attachment_default);
        String extension = bean.getMaterialType();
        // A null type is matched as an empty string and gets the default icon; matching is
        // case-sensitive, so "PDF" gets the default icon.
        switch (extension == null ? "" : extension) {
            case "doc":
            case "docx":
                drawable = context.getResources().getDrawable(R.drawable.icon_meeting_attachment_doc);
                break;
            case "ppt":
            case "pptx":
                drawable = context.getResources().getDrawable(R.drawable.icon_meeting_attachment_ppt);
                break;
            case "pdf":
                drawable = context.getResources().getDrawable(R.drawable.icon_meeting_attachment_pdf);
                break;
            case "xls":
            case "xlsx":
                drawable = context.getResources().getDrawable(R.drawable.icon_meeting_attachment_xls);
                break;
        }
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size before it goes into the top slot above the name.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.nameView.setCompoundDrawables(null, drawable, null, null);

        // A new listener is attached on each bind so a recycled row reports its current bean and
        // position rather than those it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMaterialClick(bean, position);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's name view so recycled rows skip findViewById.
     */
    static class MaterialViewHolder {

        TextView nameView;

        public MaterialViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_attachment_item);
            view.setTag(this);
        }
    }

    /**
     * Receives the tapped bean together with its row position.
     */
    public interface OnMaterialClickListener {

        void onMaterialClick(MaterialBean bean, int position);
    }
}
