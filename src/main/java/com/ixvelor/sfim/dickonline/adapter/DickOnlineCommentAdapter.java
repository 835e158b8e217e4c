/*
 * Renders each comment as a single TextView whose text is built piece by piece. For a reply it
 * shows the coloured author name, the reply string and the coloured receiver name with a colon; a
 * plain comment shows the coloured author name with a colon. The comment body is then appended
 * with emoji handling. Rows are reused through a view holder kept in the view's tag, and each row
 * also records its position under a second tag key. The listener passed in is stored, but its
 * interface declares no methods.
 */
package com.ixvelor.sfim.dickonline.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.dickonline.model.DickOnlineCommentBean;
import com.ixvelor.sfim.session.emoji.EmojiHelper;

import java.util.List;

public class DickOnlineCommentAdapter extends BaseAdapter {
    private Context context;
    private List<DickOnlineCommentBean> comments;
    private CommentClickListener listener;

    /**
     * The list is held by reference, so the caller's later changes show once notifyDataSetChanged
     * is called.
     */
    public DickOnlineCommentAdapter(Context context, List<DickOnlineCommentBean> comments, CommentClickListener listener) {
        this.context = context;
        this.comments = comments;
        this.listener = listener;

    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        CommentViewHolder holder;
        if (view == null) {
            holder = new CommentViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.dick_detail_comment_item, null);
            holder.contentView = view.findViewById(R.id.dickonline_comment_tv);
            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }

        // The text must be cleared first because everything below uses append; a recycled row
        // would otherwise keep the previous comment's text in front of the new one.
        holder.contentView.setText("");
        DickOnlineCommentBean comment = (DickOnlineCommentBean) getItem(position);
        // A non-null receiver id marks a reply. For example, creator A replying to B with body hi
        // shows as A, then the reply string, then B：, then hi.
        if (comment.getReceiverId() != null) {
            // 回复他人

            String senderTxt = comment.getCreatorName() == null ? "" : comment.getCreatorName();
            // String concatenation turns a null receiver name into the literal text null followed
            // by the colon, so this text is never empty and the isEmpty check below always passes.
            String receiptTxt = comment.getReceiverName() + "：";
            SpannableString senderRedTxt = new SpannableString(senderTxt);
            // Each span runs from 0 to the string's own length, so only the name part is coloured
            // and the pieces appended after it keep the default colour.
            senderRedTxt.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dickonline_text_color)), 0, senderTxt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            SpannableString receiptRedTxt = new SpannableString(receiptTxt);
            receiptRedTxt.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dickonline_text_color)), 0, receiptTxt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // A null creator name becomes an empty text here, so this check skips a null or empty
            // name.
            if (!TextUtils.isEmpty(senderRedTxt)) {
                holder.contentView.append(senderRedTxt);
            }
            holder.contentView.append(context.getString(R.string.reply));
            if (!TextUtils.isEmpty(receiptRedTxt)) {
                holder.contentView.append(receiptRedTxt);
            }

        } else {
            // 普通评论
            String senderTxt = comment.getCreatorName() + "：";
            SpannableString senderRedTxt = new SpannableString(senderTxt);
            senderRedTxt.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dickonline_text_color)), 0, senderTxt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (!TextUtils.isEmpty(senderRedTxt)) {
                holder.contentView.append(senderRedTxt);
            }
        }
        // The body is appended last and only when it is non-empty, after passing through
        // EmojiHelper.buildEmojiText.
        String content = comment.getContent();
        if (!TextUtils.isEmpty(content)) {
            holder.contentView.append(EmojiHelper.buildEmojiText(context, content));
        }

        // The position goes under its own tag id so the view-holder tag set above is not
        // overwritten.
        view.setTag(R.id.dick_item_position_id, position);
        return view;
    }

    static class CommentViewHolder {
        TextView contentView;
    }

    public interface CommentClickListener {
    }
}
