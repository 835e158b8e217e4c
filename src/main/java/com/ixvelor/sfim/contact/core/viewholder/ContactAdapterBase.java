package com.ixvelor.sfim.contact.core.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.item.ContactItem;

public abstract class ContactAdapterBase<T extends ContactItem> {

    protected Context context;
    protected View itemView;

    public final View getView() {
        return itemView;
    }

    /**
     * 创建View视图
     */
    public abstract View inflateView(LayoutInflater inflater);

    /**
     * 初始化视图适配器，解析根视图
     */
    public void init(Context context) {
        // init must run before getView or bindView. Until then itemView is null and the
        // subclass view fields are unset.
        this.context = context;
        itemView = inflateView(LayoutInflater.from(context));
    }

    /**
     * 绑定视图
     */
    public abstract void bindView(ContactListAdapter adapter, int position, T item);


}
