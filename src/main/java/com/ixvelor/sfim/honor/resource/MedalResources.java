/*
 * Looks up drawable resource ids for medals by key and index. The static map is filled once when
 * the class loads and holds one key with two drawables.
 */
package com.ixvelor.sfim.honor.resource;

import com.ixvelor.fslinker.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 徽章资源
 */
public class MedalResources {

	//key:MEDAL_BAMS_1;index
	private static Map<String,Integer[]> medalDrawables = new HashMap<>();
	
	static{
		medalDrawables.put("MEDAL_BAMS_1", new Integer[]{R.drawable.ico_schedule_honor_medal,R.drawable.image_honer});//日程安排达人
	}
	
	/***
	 * key与图标资源对应
	 * @param key
	 * @param index
	 * @return
	 */
	public static int getMedalDrawable(String key,int index){
		// An unknown key gives 0 instead of an id; for the registered key, index 0 or 1 picks the
		// first or second drawable.
		if(medalDrawables.containsKey(key)){
			return medalDrawables.get(key)[index];
		}
		return 0;
	}
}
