/*
 * RecyclerView adapter that lists members by user id, creating a ReceiptViewHolder from
 * item_receipt_message for each row and filling it from BuddyManager at bind time. A null id list
 * is treated as empty. The MemberClickListener passed in is stored, and the interface declares no
 * methods.
 */
package com.ixvelor.sfim.session.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.session.viewholder.ReceiptViewHolder;

import java.util.List;

public class ReceiptMemberAdapter extends RecyclerView.Adapter {

    private List<String> userIds;
    private Context context;
    private MemberClickListener listener;

    public ReceiptMemberAdapter(Context context, List<String> userIds, MemberClickListener listener) {
        this.userIds = userIds;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null userIds list shows zero rows instead of throwing.
        if (userIds == null) return 0;
        return userIds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always holds because onCreateViewHolder only creates ReceiptViewHolder
        // instances.
        ReceiptViewHolder receiptHolder = (ReceiptViewHolder) holder;

        String userId = userIds.get(position);
        // A known buddy shows name, department, position and avatar. An unknown id shows only the
        // raw id, and the other fields are cleared.
        Buddy friend = BuddyManager.getInstance().getBuddy(userId);
        if (friend != null) {
            receiptHolder.getNameText().setText(friend.friendName);
            // Null or empty department and position values become "", so a reused holder never
            // keeps text from an earlier member.
            String deptName = "";
            if (!CommonHelper.isEmptyOrNull(friend.deptName)) {
                deptName = friend.deptName;
            }
            receiptHolder.getDeptText().setText(deptName);
            String jobTitle = "";
            if (!CommonHelper.isEmptyOrNull(friend.friendPosition)) {
                jobTitle = friend.friendPosition;
            }
            receiptHolder.getPositionText().setText(jobTitle);
            PickerImageLoader.loadCachedAvatar(friend.accid, receiptHolder.getAvatarImage());
        } else {
            receiptHolder.getNameText().setText(userId);
            receiptHolder.getDeptText().setText("");
            receiptHolder.getPositionText().setText("");
            // Clearing the drawable keeps a reused holder from showing another member's avatar.
            receiptHolder.getAvatarImage().setImageDrawable(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent and false applies the RecyclerView's layout params without
        // attaching the view, which RecyclerView does itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_receipt_message, parent, false);
        return new ReceiptViewHolder(view);
    }

    public interface MemberClickListener {

    }
}
