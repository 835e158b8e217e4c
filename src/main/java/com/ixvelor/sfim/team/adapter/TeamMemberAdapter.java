/*
 * Drives a team-member grid through HolderAdapter, whose items are MemberItem objects tagged
 * NORMAL, ADD or DELETE. Holders read the adapter's Mode and its delete and add listeners back
 * when they bind. Mode switches between normal display and delete mode, and exitDeleteMode returns
 * to normal and refreshes. logItem runs the base hook and then hands each listener that has been
 * set to the view's tag, casting the tag to the type that listener belongs to.
 */
package com.ixvelor.sfim.team.adapter;

import android.content.Context;
import android.view.View;

import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.HolderAdapter;
import com.ixvelor.sfim.meeting.item.AuthorizeItem;
import com.ixvelor.sfim.meeting.item.MeetingTimeItem;
import com.ixvelor.sfim.meeting.item.ParticipantItem;
import com.ixvelor.sfim.meeting.item.ParticipantsMemberItem;
import com.ixvelor.sfim.team.holder.TeamMemberHolder;

import java.util.List;

public class TeamMemberAdapter extends HolderAdapter{

    /**
     * NORMAL is a real member, ADD is the invite tile, and DELETE is the tile that starts delete
     * mode, as TeamMemberHolder.bind interprets them.
     */
    public static enum TeamMemberItemTag {
        NORMAL,
        ADD,
        DELETE,
    }

    /**
     * In DELETE mode, holders hide the ADD and DELETE tiles and show a delete tag on member tiles.
     */
    public static enum Mode {
        NORMAL,
        DELETE,
    }

    private Mode mode = Mode.NORMAL;
    private Context context;
    /**
     * Stored and returned as given; nothing in this class reads it otherwise.
     */
    private int position = 0;

    /**
     * A holder shows an owner or admin icon when role is "owner" or "admin". The accid keys the
     * avatar, buddy and status lookups, and it is the value passed to the delete callback.
     */
    public static class MemberItem {
        private TeamMemberItemTag tag;
        private String name;
        private String accid;
        private String role;

        public MemberItem(TeamMemberItemTag tag, String name, String accid, String role) {
            this.tag = tag;
            this.name = name;
            this.accid = accid;
            this.role = role;
        }

        public TeamMemberItemTag getTag() {
            return tag;
        }

        public String getName() {
            return name;
        }

        public String getRole(){
            return role;
        }
        public String getAccid() {return accid;}
    }

    public static interface OnDeleteListener {
        public void onDelete(String accid);
    }

    public static interface OnAddClickListener {
        public void onAddClick();
    }
    private MeetingTimeItem.OnTimeSelectListener meetingMemberListener;
    private ParticipantItem.OnParticipantClickListener deptSelectListener;
    private ParticipantsMemberItem.OnAvatarClickListener userSelectListener;
    private AuthorizeItem.OnAuthorizeClickListener contactSelectListener;
    private TeamMemberHolder.OnAvatarClickListener memberBindListener;
    private OnDeleteListener deleteListener;
    private OnAddClickListener addListener;

    public TeamMemberAdapter(Context context, List<?> items, HolderProvider provider, OnDeleteListener deleteListener, OnAddClickListener addListener) {
        super(context, items, provider);
        this.context = context;
        this.deleteListener = deleteListener;
        this.addListener = addListener;
    }

    public void setPosition(int position){
        this.position = position;
    }

    @Override
    protected void logItem(int i, View view) {
        // Each branch casts the tag to a different type, so a listener may only be set when the
        // provider builds tags of that type; a mismatch throws ClassCastException on the next
        // bind.
        super.logItem(i, view);
        if(memberBindListener!=null){
            ((TeamMemberHolder)view.getTag()).setOnAvatarClickListener(memberBindListener);
        }
        if (deptSelectListener !=null){
            ((ParticipantItem) view.getTag()).setListener(deptSelectListener);
        }
        if(meetingMemberListener!=null){
            ((MeetingTimeItem) view.getTag()).setListener(meetingMemberListener);
        }
        if(contactSelectListener!= null){
            ((AuthorizeItem) view.getTag()).setListener(contactSelectListener);
        }
        if(userSelectListener != null){
            ((ParticipantsMemberItem) view.getTag()).setClickListener(userSelectListener);
        }
    }
    public void setMeetingMemberListener(MeetingTimeItem.OnTimeSelectListener listener){
        this.meetingMemberListener = listener;
    }
    public void setDeptSelectListener(ParticipantItem.OnParticipantClickListener listener){
        this.deptSelectListener = listener;
    }
    public void setContactSelectListener(AuthorizeItem.OnAuthorizeClickListener listener){
        this.contactSelectListener = listener;
    }
    /**
     * Doesn't refresh on its own; exitDeleteMode and TeamMemberHolder.enterDeleteMode call
     * notifyDataSetChanged after it.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setMemberBindListener(TeamMemberHolder.OnAvatarClickListener listener) {
        this.memberBindListener = listener;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Returns true only when it actually left delete mode, and false when already in normal mode,
     * so the caller can tell whether anything changed.
     */
    public boolean exitDeleteMode() {
        if (getMode() == Mode.DELETE) {
            setMode(TeamMemberAdapter.Mode.NORMAL);
            notifyDataSetChanged();
            return true;
        }

        return false;
    }

    public OnDeleteListener getDeleteListener() {
        return deleteListener;
    }

    public OnAddClickListener getAddListener() {
        return addListener;
    }

    public int getPosition(){
        return position;
    }
}
