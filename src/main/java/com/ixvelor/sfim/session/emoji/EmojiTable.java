/*
 * Reads the emoji index asset once into an ordered list of texts and a text-to-file map, and
 * decodes each emoji image on first request into a shared bitmap cache. Every public lookup except
 * getPattern calls load() first, so the index is read on whichever call comes first and later
 * calls reuse the same collections. Panel positions index the list, while message text is matched
 * with the pattern and then looked up in the map.
 */
package com.ixvelor.sfim.session.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ixvelor.sfim.NimApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import evvirel.commons.util.Logger2;

/**
 * The emoji set of the input panel. It is listed in the asset emoji/emoji.txt, one emoji a line in
 * panel order: its text as it stands in messages, a tab, and its image file in the same folder,
 * e.g. "[微笑]\tsmile.png". Texts in messages are bracketed words; a bracketed word that is not
 * in the table stays plain text.
 */
public class EmojiTable {

    private static final String DIR = "emoji";
    private static final String INDEX = DIR + "/emoji.txt";

    /**
     * A '[', one to eight characters that are neither brackets nor whitespace, then ']'; e.g.
     * "[ok]" matches, but "[a b]" and "[]" do not. A match only means the text could be an emoji;
     * getEmojiDrawable decides.
     */
    private static final Pattern PATTERN = Pattern.compile("\\[[^\\[\\]\\s]{1,8}\\]");

    /**
     * Both are filled by load(); texts keeps index order for the panel, and files maps each text
     * to its image file name. A non-null texts marks the index as loaded.
     */
    private static List<String> texts;
    private static Map<String, String> files;
    /**
     * Decoded images keyed by file name, shared by all callers and guarded by their own lock; the
     * shown code never removes entries.
     */
    private static final Map<String, Bitmap> bitmaps = new HashMap<>();

    private static synchronized void load() {
        // texts is set before reading, so a failed read still leaves the table loaded, empty or
        // partial, and it is not read again.
        if (texts != null) {
            return;
        }
        texts = new ArrayList<>();
        files = new HashMap<>();
        BufferedReader reader = null;
        try {
            InputStream in = NimApplication.getInstance().getAssets().open(INDEX);
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                // Skips lines without a tab and lines that start with one, since they have no
                // text.
                if (tab <= 0) {
                    continue;
                }
                String text = line.substring(0, tab).trim();
                String file = line.substring(tab + 1).trim();
                // Only the first line of a repeated text counts, so its panel position and image
                // come from that line.
                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(file) && !files.containsKey(text)) {
                    texts.add(text);
                    files.put(text, file);
                }
            }
        } catch (IOException e) {
            Logger2.error(EmojiTable.class, "read " + INDEX + " failed.", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
        }
    }

    public static int getEmojiCount() {
        load();
        return texts.size();
    }

    /** Text of the emoji at a panel position, or null past the end. */
    public static String getEmojiText(int index) {
        load();
        return index >= 0 && index < texts.size() ? texts.get(index) : null;
    }

    /** Asset uri of the image of the emoji at a panel position, or null past the end. */
    public static String getEmojiPath(Context context, int index) {
        String text = getEmojiText(index);
        return text == null ? null : "file:///android_asset/" + DIR + "/" + files.get(text);
    }

    /** Finds the emoji candidates (bracketed words) in a text. */
    public static Pattern getPattern() {
        return PATTERN;
    }

    /** Image of an emoji text, or null when the text is no emoji of the table. */
    public static Drawable getEmojiDrawable(Context context, String text) {
        load();
        String file = files.get(text);
        if (file == null) {
            return null;
        }
        Bitmap bitmap;
        synchronized (bitmaps) {
            bitmap = bitmaps.get(file);
            if (bitmap == null) {
                InputStream in = null;
                try {
                    in = context.getAssets().open(DIR + "/" + file);
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Logger2.error(EmojiTable.class, "open emoji " + file + " failed.", e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                            // nothing left to do
                        }
                    }
                }
                // A failed decode is not cached, so the next request tries the asset again.
                if (bitmap == null) {
                    return null;
                }
                bitmaps.put(file, bitmap);
            }
        }
        // Each call wraps the cached bitmap in a new drawable, so callers can set bounds without
        // affecting one another.
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
