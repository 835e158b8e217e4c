/*
 * Maps a file name's extension to an icon value, using two static lookup tables that are filled
 * once in a static initializer. getFileIcon reads only the session table. The detail table holds
 * the same nineteen extensions, paired with file_ic_detail_ values. A lookup lowercases the
 * extension first, and any extension missing from the table falls back to the single unknown
 * session icon.
 */
package com.ixvelor.sfim.file;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.file.FileUtil;

import java.util.HashMap;
import java.util.Map;

public class FileIconResolver {
    /**
     * Keys are lowercase extensions without a dot. Several keys share one value: xls and xlsx, doc
     * and docx, ppt and pptx, htm and html, 7z and zip, jpeg and jpg.
     */
    private static final Map<String, Integer> sessionIcons;
    /**
     * Has the same keys as sessionIcons, each paired with the file_ic_detail_ counterpart of its
     * session value.
     */
    private static final Map<String, Integer> detailIcons;

    static {
        // Both tables are filled once, when the class is first initialized, and no code here
        // writes to them again.
        sessionIcons = new HashMap<String, Integer>();
        sessionIcons.put("xls", R.drawable.file_ic_session_excel);
        sessionIcons.put("ppt", R.drawable.file_ic_session_ppt);
        sessionIcons.put("doc", R.drawable.file_ic_session_word);
        sessionIcons.put("xlsx", R.drawable.file_ic_session_excel);
        sessionIcons.put("pptx", R.drawable.file_ic_session_ppt);
        sessionIcons.put("docx", R.drawable.file_ic_session_word);
        sessionIcons.put("pdf", R.drawable.file_ic_session_pdf);
        sessionIcons.put("html", R.drawable.file_ic_session_html);
        sessionIcons.put("htm", R.drawable.file_ic_session_html);
        sessionIcons.put("txt", R.drawable.file_ic_session_txt);
        sessionIcons.put("rar", R.drawable.file_ic_session_rar);
        sessionIcons.put("zip", R.drawable.file_ic_session_zip);
        sessionIcons.put("7z", R.drawable.file_ic_session_zip);
        sessionIcons.put("mp4", R.drawable.file_ic_session_mp4);
        sessionIcons.put("mp3", R.drawable.file_ic_session_mp3);
        sessionIcons.put("png", R.drawable.file_ic_session_png);
        sessionIcons.put("gif", R.drawable.file_ic_session_gif);
        sessionIcons.put("jpg", R.drawable.file_ic_session_jpg);
        sessionIcons.put("jpeg", R.drawable.file_ic_session_jpg);

        detailIcons = new HashMap<String, Integer>();
        detailIcons.put("xls", R.drawable.file_ic_detail_excel);
        detailIcons.put("ppt", R.drawable.file_ic_detail_ppt);
        detailIcons.put("doc", R.drawable.file_ic_detail_word);
        detailIcons.put("xlsx", R.drawable.file_ic_detail_excel);
        detailIcons.put("pptx", R.drawable.file_ic_detail_ppt);
        detailIcons.put("docx", R.drawable.file_ic_detail_word);
        detailIcons.put("pdf", R.drawable.file_ic_detail_pdf);
        detailIcons.put("html", R.drawable.file_ic_detail_html);
        detailIcons.put("htm", R.drawable.file_ic_detail_html);
        detailIcons.put("txt", R.drawable.file_ic_detail_txt);
        detailIcons.put("rar", R.drawable.file_ic_detail_rar);
        detailIcons.put("zip", R.drawable.file_ic_detail_zip);
        detailIcons.put("7z", R.drawable.file_ic_detail_zip);
        detailIcons.put("mp4", R.drawable.file_ic_detail_mp4);
        detailIcons.put("mp3", R.drawable.file_ic_detail_mp3);
        detailIcons.put("png", R.drawable.file_ic_detail_png);
        detailIcons.put("gif", R.drawable.file_ic_detail_gif);
        detailIcons.put("jpg", R.drawable.file_ic_detail_jpg);
        detailIcons.put("jpeg", R.drawable.file_ic_detail_jpg);
    }

    /**
     * Returns the session icon for the name's extension, or file_ic_session_unknow when the table
     * has no entry for it.
     */
    public static int getFileIcon(String fileName){

        // Lowercasing lets mixed-case names match the lowercase keys: an extension returned as
        // "PDF" becomes "pdf" and maps to file_ic_session_pdf.
        String extension=FileUtil.getExtension(fileName).toLowerCase();
        // A missing key yields null rather than an exception, and the check below turns that into
        // the unknown icon; "bmp", for example, is not a key.
        Integer i = sessionIcons.get(extension);
        if(i==null)
            return R.drawable.file_ic_session_unknow;
        else
            return i.intValue();
    }

}
