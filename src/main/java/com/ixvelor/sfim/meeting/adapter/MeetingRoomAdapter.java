/*
 * Lists meeting rooms in a RecyclerView with three row kinds: selectable room rows for type 100,
 * text divider rows for every other room type, and an optional footer after the last room. Rooms
 * live in one internal list. setRooms replaces that list and addRooms extends it, and each
 * incoming batch is sorted by roomComparator first. getItemViewType picks the row kind from the
 * position and the room's type, and onCreateViewHolder and onBindViewHolder switch on that value.
 * Room rows report their position through OnRoomActionListener and the footer reports a plain
 * click, while checkedPosition, set from outside, decides which radio button shows as checked.
 */
package com.ixvelor.sfim.meeting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.ui.textview.OvalTextView;
import com.ixvelor.sfim.contact.core.search.PinyinComparator;
import com.ixvelor.sfim.meeting.model.MeetingRoomBean;
import com.ixvelor.sfim.tabcontact.MyContactDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MeetingRoomAdapter extends RecyclerView.Adapter {
	private List<MeetingRoomBean> rooms;
	private Context context;
	/**
	 * -1 means no footer; any other value is the layout inflated for the footer row, and it adds
	 * one to the item count.
	 */
	private int footerLayoutRes = -1;
	private final int footerViewType = 300;
	/**
	 * -1 means no room is checked; the value is compared with adapter positions when rooms are
	 * bound.
	 */
	private int checkedPosition = -1;
	private OnRoomActionListener listener;
	private LayoutInflater inflater;
	// type 200 rooms first, then by building and floor
	private Comparator<MeetingRoomBean> roomComparator = new Comparator<MeetingRoomBean>() {
		@Override
		public int compare(MeetingRoomBean r1, MeetingRoomBean r2) {
			// Two rooms that are both type 200, or both of other types, fall through to the
			// building and floor comparison.
			if (r1.getType() == 200 && r2.getType() != 200) {
				return -1;
			} else if (r1.getType() != 200 && r2.getType() == 200) {
				return 1;
			}
			String p1 = r1.getBuilding();
			String p2 = r2.getBuilding();
			String f1 = r1.getFloor();
			String f2 = r2.getFloor();
			// Buildings decide the order unless both are equal and non-empty: a room with a
			// building comes before one without, two empty-string buildings compare equal, and two
			// different buildings are ordered by PinyinComparator.compare.
			if (TextUtils.isEmpty(p1) || TextUtils.isEmpty(p2) || !p1.equals(p2)) {
				if (TextUtils.isEmpty(p1) && !TextUtils.isEmpty(p2)) {
					return 1;
				} else if (!TextUtils.isEmpty(p1) && TextUtils.isEmpty(p2)) {
					return -1;
				} else {
					if (p1.equals(p2)) {
						return 0;
					}
					return PinyinComparator.compare(p1, p2);
				}
			} else {
				// Same building, so floors decide with the same rules: in one building, a room on
				// floor "3" sorts before a room with an empty floor.
				if (TextUtils.isEmpty(f1) && !TextUtils.isEmpty(f2)) {
					return 1;
				} else if (!TextUtils.isEmpty(f1) && TextUtils.isEmpty(f2)) {
					return -1;
				} else {
					if (f1.equals(f2)) {
						return 0;
					}
					return PinyinComparator.compare(f1, f2);
				}
			}
		}
	};

	public MeetingRoomAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the internal list itself, so callers see later changes made by setRooms and
	 * addRooms.
	 */
	public List<MeetingRoomBean> getRooms() {
		return rooms;
	}

	public void setFooterLayoutRes(int footerLayoutRes) {
		this.footerLayoutRes = footerLayoutRes;
	}

	public void setListener(OnRoomActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Reuses the single list instance, so a list obtained earlier from getRooms sees the new
	 * contents. Collections.sort reorders the caller's list in place before it is copied in.
	 */
	public void setRooms(List<MeetingRoomBean> rooms) {
		if(this.rooms==null){
			this.rooms = new ArrayList<>();
		}
		this.rooms.clear();
		Collections.sort(rooms, roomComparator);
		this.rooms.addAll(rooms);
		notifyDataSetChanged();
	}

	/**
	 * Only resets the field and sends no change notification, so the footer row leaves the count
	 * at the next refresh.
	 */
	public void hideFooter() {
		footerLayoutRes = -1;
	}

	/**
	 * Only stores the position; the radio state changes at the next bind, because no notification
	 * is sent here.
	 */
	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}

	/**
	 * Only the new batch is sorted before it is appended, so order holds within each batch but not
	 * across them: after setRooms([B1,B2]) and addRooms([A1]), A1 comes last even if it would sort
	 * first.
	 */
	public void addRooms(List<MeetingRoomBean> rooms){
		if(this.rooms==null){
			this.rooms = new ArrayList<>();
		}
		Collections.sort(rooms, roomComparator);
		this.rooms.addAll(rooms);
		notifyDataSetChanged();
	}

	public int getCheckedPosition() {
		return checkedPosition;
	}

	@Override
	public int getItemCount() {
		// The footer adds one row: 4 rooms with a footer give 5 items, and no room list with a
		// footer gives 1.
		if(footerLayoutRes!=-1){
			if(rooms==null){
				return 1;
			}
			return 1+rooms.size();
		}
		if(rooms==null){
			return 0;
		}
		return rooms.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Position rooms.size() is the footer only while footerLayoutRes is set; a null rooms
		// list counts as empty here.
		if(position == (rooms==null?0:rooms.size()) && footerLayoutRes!=-1){
			return footerViewType;
		}
		// Type 100 rooms get the full room row; any other type maps to the 200 divider row.
		if(rooms.get(position).getType()==100){
			return 100;
		}
		return 200;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		switch (getItemViewType(position)){
			case 100:
				final MeetingRoomBean room = rooms.get(position);
				RoomHolder roomHolder = (RoomHolder) holder;
				roomHolder.floorTv.setText(room.getFloor());
				roomHolder.titleTv.setText(room.getRoomName());
				roomHolder.equitLayout.removeAllViews();
				// The capacity chip always comes first, in gray, showing the capacity with a fixed
				// unit suffix, and the equipment chips follow it.
				View capacityView = inflater.inflate(R.layout.meeting_room_equit_item, null);
				OvalTextView ovalTextView = (OvalTextView) capacityView.findViewById(R.id.meeting_room_equit_item_tv);
				ovalTextView.setText(room.getCapacity()+"人");
				ovalTextView.setTextColor(context.getResources().getColor(R.color.gray_808080));
				roomHolder.equitLayout.addView(capacityView);
				// Adds one chip per equipment entry, after the capacity chip, into the layout
				// cleared above.
				for(int i=0;i<room.getEquitList().size();i++){
					View equitView = inflater.inflate(R.layout.meeting_room_equit_item, null);
					OvalTextView equitText = (OvalTextView) equitView.findViewById(R.id.meeting_room_equit_item_tv);
					equitText.setText(room.getEquitList().get(i).getTitle());
					roomHolder.equitLayout.addView(equitView);
				}

				// An occupied room disables the row and hides the radio button. It shows the
				// occupier's avatar instead; tapping the avatar logs room_head_tap and opens that
				// account's contact detail.
				if(room.isOccupied()){
					roomHolder.itemLayout.setEnabled(false);
					roomHolder.radio.setVisibility(View.GONE);
					roomHolder.occupiedImg.setVisibility(View.VISIBLE);
					PickerImageLoader.loadCachedAvatar(room.getOccupiedAccount(), roomHolder.occupiedImg);
					roomHolder.occupiedImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Analytics.onEvent("room_head_tap");
							MyContactDetail.start(context,room.getOccupiedAccount());
						}
					});
				}else{
					roomHolder.radio.setVisibility(View.VISIBLE);
					roomHolder.occupiedImg.setVisibility(View.GONE);
					// The checked state is set both ways, because a recycled holder may still show
					// the check from another room.
					if(position==checkedPosition)roomHolder.radio.setChecked(true);
					else roomHolder.radio.setChecked(false);
					roomHolder.itemLayout.setEnabled(true);
					// The click passes the bound position to the listener, which decides what
					// selection means.
					roomHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(listener!=null){
								listener.onRoomClick(position);
							}
						}
					});
				}
				break;
			case 200:
				// Divider rows only show the message carried by that room bean.
				OccupiedHolder occupiedHolder = (OccupiedHolder) holder;
				MeetingRoomBean occupied = rooms.get(position);
				occupiedHolder.occupyTv.setText(occupied.getDividerMsg());
				break;
			case 300:
				FooterHolder footerHolder = (FooterHolder) holder;
				// The footer reports a click without any position.
				footerHolder.getItemView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener!=null){
							listener.onFooterClick();
						}
					}
				});
				break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// getItemViewType only yields 100, 200 or 300, and it reports 300 only while
		// footerLayoutRes is not -1, so the footer branch always has a layout to inflate.
		if(viewType == 100){
			View v = LayoutInflater.from(context).inflate(R.layout.meeting_room_item_layout,parent,false);
			return new RoomHolder(v);
		}else if(viewType == 300){
			View f = inflater.inflate(footerLayoutRes, parent, false);
			return new FooterHolder(f);
		}else if(viewType == 200){
			View v = LayoutInflater.from(context).inflate(R.layout.meeting_room_occupy_layout,parent,false);
			return new OccupiedHolder(v);
		}
		return null;
	}

	/**
	 * Holder for divider rows, which show a single text line.
	 */
	public static class OccupiedHolder extends RecyclerView.ViewHolder {
		TextView occupyTv;
		public OccupiedHolder(View itemView) {
			super(itemView);
			occupyTv = (TextView) itemView.findViewById(R.id.meeting_room_occupy_tv);

		}
	}

	/**
	 * Holder for room rows. itemLayout is the click target that is enabled or disabled by
	 * occupancy, and equitLayout takes the chips rebuilt on every bind.
	 */
	public static class RoomHolder extends RecyclerView.ViewHolder {
		TextView floorTv, titleTv;
		XCRoundImageView occupiedImg;
		RadioButton radio;
		LinearLayout equitLayout, itemLayout;
		public RoomHolder(View itemView) {
			super(itemView);
			floorTv = (TextView) itemView.findViewById(R.id.meeting_room_item_floor);
			titleTv = (TextView) itemView.findViewById(R.id.meeting_room_item_title);
			occupiedImg = (XCRoundImageView) itemView.findViewById(R.id.meeting_room_occupy_img);
			radio = (RadioButton) itemView.findViewById(R.id.meeting_room_item_radio);
			equitLayout = (LinearLayout) itemView.findViewById(R.id.meeting_room_item_equit);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.meeting_room_item_layout);
		}
	}

	public static class FooterHolder extends RecyclerView.ViewHolder {
		public FooterHolder(View itemView) {
			super(itemView);
		}

		public View getItemView(){
			return itemView;
		}
	}

	/**
	 * Callbacks for footer taps and for taps on free room rows, which carry the adapter position.
	 */
	public interface OnRoomActionListener{
		void onFooterClick();
		void onRoomClick(int position);
	}
}
