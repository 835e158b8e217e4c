/*
 * Holds a table of 75 literal tag patterns, each mapped to a drawable id; the static block fills
 * it once when the class loads, and it is only read afterwards. parseEmoticons copies text into a
 * Spannable and hands it to addEmoticonSpans, which changes any Spannable in place by scanning it
 * once per pattern. containsEmoticon runs the same scans but stops at the first hit and sets no
 * spans. Every ImageSpan is built from the Context the caller passes in.
 */
package com.solrodor.Widget;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.ixvelor.fslinker.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns "[face_NN]" tags in text into ImageSpans of the matching ee_N drawable.
 */
public class EmoticonParser {
	// 编辑框表情
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * HashMap order is not fixed. This is harmless because every tag has a distinct nine-character
     * form and none contains another.
     */
    private static final Map<Pattern, Integer> emoticonPatterns = new HashMap<Pattern, Integer>();
    
 // smile icon
    static {
    	// Tag numbers are zero-padded but drawable names are not: "[face_07]" maps to ee_7.
    	addPattern(emoticonPatterns, "[face_01]", R.drawable.ee_1); 	 addPattern(emoticonPatterns, "[face_02]", R.drawable.ee_2); 
    	addPattern(emoticonPatterns, "[face_03]", R.drawable.ee_3);		 addPattern(emoticonPatterns, "[face_04]", R.drawable.ee_4);
    	addPattern(emoticonPatterns, "[face_05]", R.drawable.ee_5);		 addPattern(emoticonPatterns, "[face_06]", R.drawable.ee_6); 
    	addPattern(emoticonPatterns, "[face_07]", R.drawable.ee_7); 	 addPattern(emoticonPatterns, "[face_08]", R.drawable.ee_8); 
    	addPattern(emoticonPatterns, "[face_09]", R.drawable.ee_9);	 	 addPattern(emoticonPatterns, "[face_10]", R.drawable.ee_10); 
    	addPattern(emoticonPatterns, "[face_11]", R.drawable.ee_11);	 addPattern(emoticonPatterns, "[face_12]", R.drawable.ee_12);
    	addPattern(emoticonPatterns, "[face_13]", R.drawable.ee_13);  	 addPattern(emoticonPatterns, "[face_14]", R.drawable.ee_14); 
    	addPattern(emoticonPatterns, "[face_15]", R.drawable.ee_15);	 addPattern(emoticonPatterns, "[face_16]", R.drawable.ee_16); 
    	addPattern(emoticonPatterns, "[face_17]", R.drawable.ee_17); 	 addPattern(emoticonPatterns, "[face_18]", R.drawable.ee_18);
    	addPattern(emoticonPatterns, "[face_19]", R.drawable.ee_19);	 addPattern(emoticonPatterns, "[face_20]", R.drawable.ee_20); 
    	addPattern(emoticonPatterns, "[face_21]", R.drawable.ee_21);	 addPattern(emoticonPatterns, "[face_22]", R.drawable.ee_22);
    	addPattern(emoticonPatterns, "[face_23]", R.drawable.ee_23);	 addPattern(emoticonPatterns, "[face_24]", R.drawable.ee_24); 
    	addPattern(emoticonPatterns, "[face_25]", R.drawable.ee_25);	 addPattern(emoticonPatterns, "[face_26]", R.drawable.ee_26);
    	addPattern(emoticonPatterns, "[face_27]", R.drawable.ee_27);	 addPattern(emoticonPatterns, "[face_28]", R.drawable.ee_28); 
    	addPattern(emoticonPatterns, "[face_29]", R.drawable.ee_29);	 addPattern(emoticonPatterns, "[face_30]", R.drawable.ee_30);
    	addPattern(emoticonPatterns, "[face_31]", R.drawable.ee_31);	 addPattern(emoticonPatterns, "[face_32]", R.drawable.ee_32);
    	addPattern(emoticonPatterns, "[face_33]", R.drawable.ee_33);	 addPattern(emoticonPatterns, "[face_34]", R.drawable.ee_34);
    	addPattern(emoticonPatterns, "[face_35]", R.drawable.ee_35);	 addPattern(emoticonPatterns, "[face_36]", R.drawable.ee_36); 
    	addPattern(emoticonPatterns, "[face_37]", R.drawable.ee_37);	 addPattern(emoticonPatterns, "[face_38]", R.drawable.ee_38);
    	addPattern(emoticonPatterns, "[face_39]", R.drawable.ee_39);	 addPattern(emoticonPatterns, "[face_40]", R.drawable.ee_40);
    	addPattern(emoticonPatterns, "[face_41]", R.drawable.ee_41);	 addPattern(emoticonPatterns, "[face_42]", R.drawable.ee_42); 
    	addPattern(emoticonPatterns, "[face_43]", R.drawable.ee_43);	 addPattern(emoticonPatterns, "[face_44]", R.drawable.ee_44);
    	addPattern(emoticonPatterns, "[face_45]", R.drawable.ee_45);	 addPattern(emoticonPatterns, "[face_46]", R.drawable.ee_46);
    	addPattern(emoticonPatterns, "[face_47]", R.drawable.ee_47); 	 addPattern(emoticonPatterns, "[face_48]", R.drawable.ee_48); 
    	addPattern(emoticonPatterns, "[face_49]", R.drawable.ee_49);	 addPattern(emoticonPatterns, "[face_50]", R.drawable.ee_50); 
    	addPattern(emoticonPatterns, "[face_51]", R.drawable.ee_51);  	 addPattern(emoticonPatterns, "[face_52]", R.drawable.ee_52); 
    	addPattern(emoticonPatterns, "[face_53]", R.drawable.ee_53);  	 addPattern(emoticonPatterns, "[face_54]", R.drawable.ee_54); 
    	addPattern(emoticonPatterns, "[face_55]", R.drawable.ee_55);  	 addPattern(emoticonPatterns, "[face_56]", R.drawable.ee_56); 
    	addPattern(emoticonPatterns, "[face_57]", R.drawable.ee_57);  	 addPattern(emoticonPatterns, "[face_58]", R.drawable.ee_58); 
    	addPattern(emoticonPatterns, "[face_59]", R.drawable.ee_59);  	 addPattern(emoticonPatterns, "[face_60]", R.drawable.ee_60); 
    	addPattern(emoticonPatterns, "[face_61]", R.drawable.ee_61);  	 addPattern(emoticonPatterns, "[face_62]", R.drawable.ee_62); 
    	addPattern(emoticonPatterns, "[face_63]", R.drawable.ee_63);  	 addPattern(emoticonPatterns, "[face_64]", R.drawable.ee_64); 
    	addPattern(emoticonPatterns, "[face_65]", R.drawable.ee_65);  	 addPattern(emoticonPatterns, "[face_66]", R.drawable.ee_66); 
    	addPattern(emoticonPatterns, "[face_67]", R.drawable.ee_67);  	 addPattern(emoticonPatterns, "[face_68]", R.drawable.ee_68);
    	addPattern(emoticonPatterns, "[face_69]", R.drawable.ee_69);  	 addPattern(emoticonPatterns, "[face_70]", R.drawable.ee_70); 
    	addPattern(emoticonPatterns, "[face_71]", R.drawable.ee_71);  	 addPattern(emoticonPatterns, "[face_72]", R.drawable.ee_72); 
    	addPattern(emoticonPatterns, "[face_73]", R.drawable.ee_73);  	 addPattern(emoticonPatterns, "[face_74]", R.drawable.ee_74);
    	// The last entry. The ids come from the generated R class, so every tag needs an ee_N
    	// drawable present at build time.
    	addPattern(emoticonPatterns, "[face_75]", R.drawable.ee_75);
    }
    
    /**
     * Wraps src in a Spannable from the shared factory and adds spans for every tag.
     */
    public static Spannable parseEmoticons(Context context,CharSequence src) {
		// The default factory's newSpannable builds a new SpannableString from src, so the spans
		// go on the returned object and src is left unchanged.
		Spannable spannable = spannableFactory.newSpannable(src);
		addEmoticonSpans(context,spannable);
		// Returned even when no tag was found, as a plain copy of src.
		return spannable;
	}
    
    /**
     * Pattern does not override equals or hashCode, so adding the same tag twice makes a second
     * entry instead of replacing the first.
     */
    private static void addPattern(Map<Pattern, Integer> map, String smile,int resource) {
		// Pattern.quote keeps the brackets literal. Unquoted, "[face_01]" would be a character
		// class matching a single character.
		map.put(Pattern.compile(Pattern.quote(smile)), resource);
	}
    
    /**
     * For each tag occurrence, ImageSpans lying wholly inside it are replaced by a fresh one; if
     * any span reaches outside, that occurrence is skipped. Returns true if any span was set,
     * including on a rerun over already parsed text. Example: "a[face_02]" gets one span over 1 to
     * 10.
     */
    public static boolean addEmoticonSpans(Context context,Spannable spannable) {
		// Stays false when the text has no tag, or when every occurrence is blocked by a span that
		// reaches outside it.
		boolean hadChanges = false;
		// Each pattern rescans the whole text, so the work grows with text length times the 75
		// entries.
		for (Map.Entry<Pattern, Integer> entry : emoticonPatterns.entrySet()) {
			Matcher matcher = entry.getKey().matcher(spannable);
			while (matcher.find()) {
				boolean set = true;
				// Only ImageSpans are examined; spans of any other type on the tag are left alone.
				for (ImageSpan span : spannable.getSpans(matcher.start(),matcher.end(), ImageSpan.class)) {
					// Example: a tag at 1 to 10 that already has an ImageSpan over 1 to 10 from an
					// earlier run contains that span, so the span is removed and replaced. A span
					// over 0 to 12 reaches outside the tag, so the tag is left as it is.
					if (spannable.getSpanStart(span) >= matcher.start()&& spannable.getSpanEnd(span) <= matcher.end()){
						spannable.removeSpan(span);
					} else {
						set = false;
						break;
					}
				}
				if (set) {
					hadChanges = true;
					// Exclusive at both ends, so text typed next to the tag does not join the
					// image.
					spannable.setSpan(new ImageSpan(context, entry.getValue()),matcher.start(), matcher.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return hadChanges;
	}
    
	/**
	 * True if any tag appears anywhere in cs: "x[face_03]y" counts, "[face_" does not.
	 */
	public static boolean containsEmoticon(String cs) {
		// Stops at the first pattern that matches, so map order changes only how many scans run,
		// not the result; a null cs throws from matcher.
		for (Map.Entry<Pattern, Integer> entry : emoticonPatterns.entrySet()) {
			Matcher m = entry.getKey().matcher(cs);
			if (m.find()) {
				return true;
			}
		}
		return false;
	}

}
