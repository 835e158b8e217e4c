/*
 * Shows a list of level-rule strings in a list view, one row per rule, labelled Lv1, Lv2 and so on
 * in list order, and hides the divider under every third row.
 */
package com.ixvelor.sfim.honor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvelor.fslinker.R;

import java.util.List;

public class HonorMedalAdapter extends BaseAdapter {

	/**
	 * May be null; getCount then reports 0, so no row is ever requested.
	 */
	private List<String> rules;
	private Context context;
	
	public HonorMedalAdapter(Context context, List<String> rules) {
		this.context = context;
		this.rules = rules;
	}
	
	@Override
	public int getCount() {
		return rules==null?0:rules.size();
	}

	@Override
	public Object getItem(int position) {
		return rules==null?null:rules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_honor_medal_detail, null);
		String medalRule = rules.get(position);
		TextView lvText = (TextView) view.findViewById(R.id.tv_honor_medal_detail_item_level);
		TextView lvRule = (TextView) view.findViewById(R.id.tv_honor_medal_detail_item_level_rule);
		View splitLine = view.findViewById(R.id.honor_medal_split_line);
		
		// Turns the 0-based position into a 1-based level before it is shown and tested. Example:
		// position 2 becomes 3, shows "Lv3", and since 3 % 3 is 0 its split line is hidden;
		// position 3 becomes 4 and keeps its line.
		position++;
		lvText.setText("Lv"+position);//显示等级
		lvRule.setText(medalRule);//显示等级规则
		splitLine.setVisibility(position%3==0?View.GONE:View.VISIBLE);//第三条的时候分割线隐藏
		return view;
	}
}
