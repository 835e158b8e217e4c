/*
 * Binds a tree of contacts and departments to a ListView with two row layouts: department rows
 * with an expand icon, and contact rows with avatar, title and an optional selection checkbox.
 * getView looks up the KeyedItem behind each ContactMember in the constructor's items list, picks
 * the row type from that item, then reuses or inflates the matching layout and indents it by tree
 * level. Tree-node clicks become OnItemClickListener calls carrying the same looked-up item. The
 * base adapter's visible and full node lists can be swapped through setItems and setAllItems.
 */
package com.ixvelor.sfim.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.commoncontact.util.ContactSelectionUtil;
import com.ixvelor.sfim.commoncontact.treeview.node.ContactMember;
import com.ixvelor.sfim.commoncontact.treeview.node.adapter.TreeListAdapter;
import com.ixvelor.sfim.commoncontact.model.KeyedItem;
import com.ixvelor.sfim.commoncontact.model.OrgContactBean;

import java.util.List;

import evvirel.commons.util.Logger2;

public class ContactTreeAdapter<T> extends TreeListAdapter<T> {
    
    /**
     * When true, the selection checkbox of contact rows is hidden on every bind.
     */
    private boolean hideSelectStatus;
    /**
     * The constructor's items list under a raw cast, used only for findKeyedItem lookups; setItems
     * and setAllItems leave it unchanged.
     */
    private List<KeyedItem> contacts;

    public ContactTreeAdapter(ListView view, Context context, List<T> items, int layoutId, boolean hideSelectStatus) throws IllegalAccessException {
        super(view, context, items, layoutId);
        this.hideSelectStatus = hideSelectStatus;
        // 注册条目点击器
        contacts = (List)items;
        setOnTreeNodeClickListener(new OnTreeNodeClickListener() {
            @Override
            public void onClick(ContactMember member, int position) {
                if(itemClickListener == null) {
                    return;
                }
                // The item is looked up by tree node, since the position follows the visible
                // tree rather than the original items list.
                itemClickListener.onItemClick(ContactSelectionUtil.findKeyedItem(member, contacts), member, position);
            }
        });
    }
    
    
    /**
     * Null until setItemClickListener is called; tree clicks before that are dropped.
     */
    private OnItemClickListener itemClickListener;

    /**
     * 条目点击事件处理器
     */
    public static interface OnItemClickListener {
        
        /**
         * 单击(轻击)事件
         * 
         * @param keyedItem 条目数据
         * @param member 树形信息
         * @param position 条目位置
         */
        void onItemClick(KeyedItem keyedItem, ContactMember member, int position);
    }

    /**
     * Row type of the node most recently bound in getView; getItemViewType reads it instead of
     * using its position argument.
     */
    private boolean isDept = false;

    @Override
    public int getItemViewType(int position) {
        // Ignores position: returns 0 for a department and 1 for a contact, based on isDept as
        // getView has just set it for the node being bound.
        if (isDept) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, 0 and 1, let the ListView recycle department and contact rows separately.
        return 2;
    }

    private class DeptViewHolder {

        ImageView icon;
        TextView name;
    }

    private class ContactViewHolder {

        TextView name;
        TextView companyNumber;
        XCRoundImageView picture;
        ImageView selectedStatus;
    }

    /**
     * Counts recycled views that lacked the holder for the needed type and were replaced by a
     * fresh inflation.
     */
    int bindCount = 0;
    @Override
    public View getView(ContactMember contactMember, int position, View convertView, ViewGroup parent) {

        KeyedItem item_ = null;

        View item = null;

        DeptViewHolder deptHo = null;
        ContactViewHolder contactHo = null;


        int itemViewType;

        try {

            item_ = ContactSelectionUtil.findKeyedItem(contactMember, contacts);

            // Must be set before getItemViewType is called on the next line, which reads it.
            isDept = ContactSelectionUtil.isDeptItem(item_);

            itemViewType = getItemViewType(position);

            // A new row stores its holder under a type-specific tag key, so a recycled row can
            // later be checked for the holder it needs.
            if (convertView == null) {
                switch (itemViewType) {
                    case 0:
                        deptHo = new DeptViewHolder();
                        item = inflater.inflate(R.layout.common_contact_dept_item, parent, false);
                        initDeptViews(deptHo, item);
                        item.setTag(R.id.tag_dept, deptHo);
                        break;
                    case 1:
                        contactHo = new ContactViewHolder();
                        item = inflater.inflate(R.layout.item_department_contact_selector_contacts, parent, false);
                        initContactViews(contactHo, item);
                        item.setTag(R.id.tag_contact, contactHo);
                        break;
                }
            } else {
                switch (itemViewType) {
                    case 0:
                        item = convertView;
                        deptHo = (DeptViewHolder) item.getTag(R.id.tag_dept);
                        // A recycled view without the department holder was built for the contact
                        // type; it is set aside and a department row is inflated instead, and the
                        // contact branch below does the same in reverse.
                        if (deptHo == null) {
                            deptHo = new DeptViewHolder();
                            item = inflater.inflate(R.layout.common_contact_dept_item, parent, false);
                            initDeptViews(deptHo, item);
                            item.setTag(R.id.tag_dept, deptHo);
                            bindCount++;
                        }
                        break;
                    case 1:
                        item = convertView;
                        contactHo = (ContactViewHolder) item.getTag(R.id.tag_contact);
                        if (contactHo == null) {
                            contactHo = new ContactViewHolder();
                            item = inflater.inflate(R.layout.item_department_contact_selector_contacts, parent, false);
                            initContactViews(contactHo, item);
                            item.setTag(R.id.tag_contact, contactHo);
                            bindCount++;
                        }
                        break;
                }
            }

        }catch (Exception e) {
            // On failure, a freshly inflated row is returned unfilled; if nothing was inflated
            // yet, the recycled view is returned, which is null on a first bind.
            Logger2.error(ContactTreeAdapter.class, "getConvertView set data UI errer", e);
            // 已经创建了新的条目视图时返回该视图
            return item != null ? item : convertView;
        }


        try {
            if (item != null) {// 根据level来设置间距
                // Indent is 60 px per level, e.g. level 2 gives 120 px on the left, with 3 px on
                // the other sides.
                item.setPadding(60 * contactMember.getLevel(), 3, 3, 3);
            }

            switch (itemViewType) {
                case 0:
                    bindDeptView(contactMember, deptHo);
                    if (deptHo == null)
                        break;
                    deptHo.name.setText(contactMember.getName());
                    break;
                case 1:
                    if (contactHo == null)
                        break;
                    contactHo.name.setText(contactMember.getName());
                    OrgContactBean contact = (OrgContactBean) item_;
                    if (contact != null) {
                        // getCode must parse as a long; otherwise NumberFormatException jumps to
                        // the catch, leaving the title and checkbox as the recycled row had them.
                        // An item that is not an OrgContactBean fails the cast above in the same
                        // way.
                        PickerImageLoader.loadAvatar(Long.parseLong(contact.getCode()), contactHo.picture);
                        contactHo.companyNumber.setText(contact.getTitle());
                    }

                    // With the checkbox hidden, the member's selection state is not shown at all.
                    if (hideSelectStatus) {
                        contactHo.selectedStatus.setVisibility(View.GONE);
                        break;
                    }


                    if (contactMember.isSelected()) {
                        contactHo.selectedStatus.setImageResource(R.drawable.g_checkbox_checked_green);
                    } else {
                        contactHo.selectedStatus.setImageResource(R.drawable.g_checkbox_unchecked);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Errors while filling are logged and the partly filled row is still returned.
            Logger2.error(ContactTreeAdapter.class, "getConvertView set data UI errer", e);
        }
        return item;
    }

    /**
     * The icon defaults to tree_ec; a child count other than -1 makes it visible and switches to
     * tree_ex when expanded, while -1 leaves its visibility as the row had it.
     */
    private void bindDeptView(ContactMember member, DeptViewHolder ho) {
        int res = R.drawable.tree_ec;
        if (member.getChildCount() != -1) {// 设置背景(PS:图标是根据有否子节点和是否展开来定的)
            ho.icon.setVisibility(View.VISIBLE);
            if (member.isExpanded()) {
                res = R.drawable.tree_ex;
            }
        }
        ho.icon.setBackgroundResource(res);
    }
    

    /**
     * Caches the contact row's subviews; the ids must exist in
     * item_department_contact_selector_contacts.
     */
    private void initContactViews(ContactViewHolder holder, View item) {

        holder.picture = (XCRoundImageView) item.findViewById(R.id.commonContact_pic);
        holder.name = (TextView) item.findViewById(R.id.commonContact_name);
        holder.companyNumber = (TextView) item.findViewById(R.id.commonContact_company_numb);
        holder.selectedStatus = (ImageView) item.findViewById(R.id.selected_status);
    }
    

    /**
     * Caches the department row's icon and name; the ids must exist in common_contact_dept_item.
     */
    private void initDeptViews(DeptViewHolder ho, View item) {

        ho.icon = (ImageView) item.findViewById(R.id.id_item_icon_dept);
        ho.name = (TextView) item.findViewById(R.id.dept_name);
    }

    /**
     * Returns the base adapter's node list itself, so changes to it affect the adapter.
     */
    public List<ContactMember> getItems() {
        return nodes;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    
    /**
     * Replaces only the base adapter's node list; lookups in getView and on click still use the
     * constructor's items.
     */
    public void setItems(List<ContactMember> items) {
        super.nodes = items;
    }
    
    /**
     * Replaces the base adapter's allNodes list; nothing here refreshes the list view.
     */
    public void setAllItems(List<ContactMember> items){
        super.allNodes = items;
    }

}
