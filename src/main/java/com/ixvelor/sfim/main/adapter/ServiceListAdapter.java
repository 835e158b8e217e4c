/*
 * RecyclerView adapter for service rows held as JSONObjects. Each row reads syskey, sysname, host
 * and smallpicfile, plus a nested JSON string under extend1 carrying addstatus, permission,
 * usercount and evalAvg. Binding sets the rating display, the status button (add, evaluate or no
 * permission) and, for the hot list, a rank badge. Clicks go to ServiceActionListener with the
 * adapter position and, for evaluation, the service key and name.
 */
package com.ixvelor.sfim.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.microservice.ServiceRatingBar;
import com.ixvelor.sfim.utils.ServiceUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceListAdapter extends RecyclerView.Adapter {
    private Context context;
    private ServiceActionListener listener;
    private List<JSONObject> items;

    /**
     * Turns on rank badges and picks the hot split-line margin. Only the four-argument constructor
     * sets it; the other leaves it false.
     */
    private boolean isHot = false;

    public ServiceListAdapter(Context context, List<JSONObject> items, ServiceActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public ServiceListAdapter(Context context, List<JSONObject> items, ServiceActionListener listener, boolean isHot) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.isHot = isHot;
    }

    @Override
    public int getItemCount() {
        if(items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, final int position) {
        ServiceViewHolder holder = (ServiceViewHolder) _holder;
        final JSONObject item = items.get(position);
        // A null entry returns before any view is touched, so the recycled holder keeps its
        // previous content.
        if (item == null) return;

        try {
            final String sysKey = item.optString("syskey");
            final String sysName = item.optString("sysname");
            String host = item.optString("host");
            String smallPic = item.optString("smallpicfile");
            String exend1 = item.optString("extend1");
            // optString gives "" for a missing extend1, and new JSONObject("") throws
            // JSONException. The catch below logs it, and the rest of this row's binding is
            // skipped.
            JSONObject exend1Json = new JSONObject(exend1);
            final String audit = exend1Json.optString("addstatus");
            String permission = exend1Json.optString("permission");
            String userCount = exend1Json.optString("usercount");
            String evalAvg = exend1Json.optString("evalAvg");

            final String PERMISSION_PASSED = "1";
            final String AUDIT_NOT_ADD = "0";

            boolean addAction = false;

            float starNumber = 0F;
            // e.g. evalAvg "3.7" parses to 3.7 and is passed to ServiceUtils.roundToHalf. "abc",
            // "0" or a negative value leave starNumber at 0 and show the text tip instead of the
            // bar.
            if (!TextUtils.isEmpty(evalAvg)){
                // A non-numeric evalAvg is treated as no rating.
                float aFloat;
                try {
                    aFloat = Float.parseFloat(evalAvg);
                } catch (NumberFormatException e) {
                    aFloat = 0F;
                }
                if (aFloat > 0) {
                    starNumber = ServiceUtils.roundToHalf(aFloat);
                }
            }
            if (starNumber <= 0) {
                holder.evalTip.setVisibility(View.VISIBLE);
                holder.ratingBar.setVisibility(View.GONE);
            } else {
                holder.evalTip.setVisibility(View.GONE);
                holder.ratingBar.setVisibility(View.VISIBLE);
                holder.ratingBar.setRating(starNumber);
            }
            holder.nameView.setText(sysName);
            PickerImageLoader.loadServiceDefault(host + smallPic, holder.logoView);
            // Only permission "1" with addstatus "0" sets addAction. Permission "1" with any other
            // addstatus shows the evaluate style, and any other permission shows the no-permission
            // style.
            if (TextUtils.equals(PERMISSION_PASSED, permission)) {
                if (TextUtils.equals(AUDIT_NOT_ADD, audit)) {
                    holder.statusView.setText(context.getString(R.string.add_attendee));
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.color_freshred));
                    holder.statusView.setBackgroundResource(R.drawable.bg_service_add_selector);
                    addAction = true;
                } else {
                    holder.statusView.setText(context.getString(R.string.evaluation));
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.yellow_ffa900));
                    holder.statusView.setBackgroundResource(R.drawable.bg_service_evaluation_selector);
                }
            } else {
                //has no permission
                holder.statusView.setText(context.getString(R.string.without_permission));
                holder.statusView.setTextColor(context.getResources().getColor(R.color.color_grey_999999));
                holder.statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.service_status_selector));
            }
            bindRank(holder, position, userCount);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.splitLine.getLayoutParams();
            params.leftMargin = isHot ? context.getResources().getDimensionPixelOffset(R.dimen.service_split_line_hot_margin) :
                                                    context.getResources().getDimensionPixelOffset(R.dimen.service_split_line_new_margin);
            holder.splitLine.setLayoutParams(params);
            // Copied into a final local so the click listener can capture the value decided for
            // this bind.
            final boolean finalAddAction = addAction;
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) return;
                    // Every row whose addAction stayed false, including the no-permission style,
                    // calls onEvaluate when the status view is clicked.
                    if (finalAddAction) {
                        listener.onAddAttendee(position);
                    } else {
                        listener.onEvaluate(position, sysKey, sysName);
                    }
                }
            });

            // The listener receives the bound position captured at bind time.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(position);
                    }
                }
            });
        } catch (JSONException e) {
            LogUtil.error("ServiceListAdapter", Log.getStackTraceString(e));
        }
    }

    private void bindRank(ServiceViewHolder holder, int position, String userCount) {
        // Positions 0–2 show a medal and the usercount text; positions 3–98 show the number
        // position+1. Non-hot lists hide the rank area.
        if (isHot && position >= 0) {
            holder.rankView.setVisibility(View.VISIBLE);
            if (position < 3) {
                holder.rankTopSign.setVisibility(View.VISIBLE);
                holder.rankNumSign.setVisibility(View.GONE);
                // e.g. userCount "120" is formatted into the service_add_amount string.
                holder.addAmountTip.setVisibility(View.VISIBLE);
                holder.addAmountTip.setText(String.format(context.getString(R.string.service_add_amount), userCount));
                if (position == 0) {
                    holder.rankTopSign.setImageResource(R.drawable.list_icon_gold);
                } else if (position == 1) {
                    holder.rankTopSign.setImageResource(R.drawable.list_icon_siliver);
                } else if (position == 2) {
                    holder.rankTopSign.setImageResource(R.drawable.list_icon_copper);
                }
                // Returning early keeps addAmountTip visible for the top three.
                return;
            } else if (position < 99) {
                // e.g. position 3 shows "4", and control then falls through to hide addAmountTip.
                String rankNum = position < 99 ? String.valueOf(position + 1) : "";
                holder.rankTopSign.setVisibility(View.GONE);
                holder.rankNumSign.setVisibility(View.VISIBLE);
                holder.rankNumSign.setText(rankNum);
            } else {
                // For position 99 and above, rankView is shown but the sign views and the amount
                // tip keep whatever visibility the recycled holder had.
                return;
            }
        } else {
            holder.rankView.setVisibility(View.GONE);
        }
        holder.addAmountTip.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row's layout params come
        // from the parent RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.service_list_item, parent, false);
        return new ServiceListAdapter.ServiceViewHolder(view);
    }

    /**
     * Caches each row's child views once, when the holder is created.
     */
    public static class ServiceViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView logoView;
        private TextView nameView;
        private TextView statusView;
        private TextView addAmountTip;
        private ServiceRatingBar ratingBar;
        private View splitLine;
        private View rankView;
        private ImageView rankTopSign;
        private TextView rankNumSign;
        private TextView evalTip;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            logoView = (ImageView) itemView.findViewById(R.id.service_logo);
            nameView = (TextView) itemView.findViewById(R.id.service_name);
            statusView = (TextView) itemView.findViewById(R.id.service_status);
            rankView = itemView.findViewById(R.id.rank_view);
            rankTopSign = (ImageView) itemView.findViewById(R.id.rank_top_sign);
            rankNumSign = (TextView) itemView.findViewById(R.id.rank_num_sign);
            addAmountTip = (TextView) itemView.findViewById(R.id.add_amount_tip);
            evalTip = (TextView) itemView.findViewById(R.id.tv_eval_tip);
            ratingBar = (ServiceRatingBar) itemView.findViewById(R.id.rb_service);
            splitLine = itemView.findViewById(R.id.service_splite_line);
        }
    }
    /**
     * Callbacks for status-button and row clicks, each given the bound position.
     */
    public interface ServiceActionListener {
        void onAddAttendee(int position);

        void onEvaluate(int position, String syskey, String sysname);

        void onItemClicked(int position);
    }
}
