/*
 * Builds JavaScript snippets for a WebView page whose article body has id "pic_text"; the snippets
 * call back into a bridge object named sfim. One script collects every img src in that body and
 * passes them as a JSON array to pushImgArray. The other two find the element at a touch point and
 * report its src to img or longclick. All three return plain strings for the caller to evaluate;
 * nothing here runs them.
 */
package com.ixvelor.sfim.information.model;

public class WebImageScripts {

    public static String getImageArrayScript() {
        StringBuilder addBridgeJsonArray = new StringBuilder();
        addBridgeJsonArray.append("var array = document.getElementById(\"pic_text\").getElementsByTagName(\"img\");");
        addBridgeJsonArray.append("if(array != null){");
        addBridgeJsonArray.append("var srcArray = [];");
        addBridgeJsonArray.append("for(var i=0;i<array.length;i++){");
        // Each entry is an object with a single src key, so three images yield
        // [{"src":...},{"src":...},{"src":...}].
        addBridgeJsonArray.append("srcArray.push({\"src\":array[i].src});");
        addBridgeJsonArray.append("}");
        addBridgeJsonArray.append("sfim.pushImgArray(JSON.stringify(srcArray));");
        addBridgeJsonArray.append("}");
        return addBridgeJsonArray.toString();
    }

    /**
     * x and y go straight into elementFromPoint, which takes viewport coordinates in CSS pixels,
     * so touch positions must be in that unit.
     */
    public static String getImageClickScript(float x, float y) {
        StringBuilder addBridgeClick = new StringBuilder();
        addBridgeClick.append("var img = document.elementFromPoint(");
        addBridgeClick.append(x);
        addBridgeClick.append(",");
        addBridgeClick.append(y);
        addBridgeClick.append(");");
        addBridgeClick.append("if(img!=null){");
        addBridgeClick.append("var hasATag = false;");
        addBridgeClick.append("var parent = img.parentNode;");
        // Walks up from the element. Reaching an A ancestor, or running out of parents before the
        // pic_text container, sets hasATag, so taps on linked images or on images outside the body
        // are left to the page.
        addBridgeClick.append("while(true){");
        addBridgeClick.append("if(parent==null || parent.tagName==\"A\"){");
        addBridgeClick.append("hasATag = true;");
        addBridgeClick.append("break;");
        addBridgeClick.append("}else if(parent.id==\"pic_text\"){");
        addBridgeClick.append("break;");
        addBridgeClick.append("}");
        addBridgeClick.append("parent = parent.parentNode;");
        addBridgeClick.append("}");
        // Only a bare IMG element with a src inside pic_text triggers the native callback.
        addBridgeClick.append("if(hasATag==false&&img.tagName==\"IMG\"&&img.src!=undefined){");
        addBridgeClick.append("sfim.img(img.src)");
        addBridgeClick.append("}");
        addBridgeClick.append("}");

        return addBridgeClick.toString();
    }

    /**
     * Uses the same walk and filters as getImageClickScript, but calls longclick instead of img.
     */
    public static String getImageLongClickScript(float x, float y) {
        StringBuilder longClick = new StringBuilder();
        longClick.append("var img = document.elementFromPoint(");
        longClick.append(x);
        longClick.append(",");
        longClick.append(y);
        longClick.append(");");
        longClick.append("if(img!=null){");
        longClick.append("var hasATag = false;");
        longClick.append("var parent = img.parentNode;");
        longClick.append("while(true){");
        longClick.append("if(parent==null || parent.tagName==\"A\"){");
        longClick.append("hasATag = true;");
        longClick.append("break;");
        longClick.append("}else if(parent.id==\"pic_text\"){");
        longClick.append("break;");
        longClick.append("}");
        longClick.append("parent = parent.parentNode;");
        longClick.append("}");
        longClick.append("if(hasATag==false&&img.tagName==\"IMG\"&&img.src!=undefined){");
        longClick.append("sfim.longclick(img.src)");
        longClick.append("}");
        longClick.append("}");

        return longClick.toString();
    }

}
