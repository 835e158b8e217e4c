/*
 * Reads the encrypted operator list from the app assets once and caches it for the process. The
 * asset is decrypted with AesHelper and then scanned with a pull parser. The environment element
 * whose id equals the requested env starts the result list, each operator element inside it
 * becomes an OperatorBean, and its child tags are copied into matching fields. Parsing stops at
 * the end tag of that environment.
 */
package com.ixvelor.sfim.common.serveraddress;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.common.util.sys.ReflectUtil;
import com.ixvelor.sfim.common.util.sys.StreamUtil;

import evvirel.commons.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 运营商列表加载器
 */
public class OperatorConfigLoader {

    /**
     * Holds the result of the first parse that produced a list. A null result is not cached, so a
     * later call parses the asset again.
     */
    private static List<OperatorBean> operators;

    private OperatorConfigLoader() {
    }

    /**
     * Synchronized so concurrent first calls parse only once. The env argument matters only until
     * a list is cached; afterwards every call returns the same list, whatever env it passes.
     */
    public static synchronized List<OperatorBean> loadOperators(Context context, String env) {
        if (operators == null) {
            operators = parseOperators(context, env);
        }

        return operators;
    }

    private static List<OperatorBean> parseOperators(Context context, String env) {
        InputStream inputStream = null;
        List<OperatorBean> result = null;
        try {
            // The whole encrypted asset is read into memory and its stream closed before
            // decryption. The variable is then reused for the decrypted stream, so the finally
            // block closes that one.
            inputStream = context.getAssets().open("config/serveraddressconfig.xml");
            byte[] xmlDataEncrypted = StreamUtil.toByteArray(inputStream);
            inputStream.close();
            inputStream = StreamUtil.toInputStream(AesHelper.decryptBytesFirstKey(xmlDataEncrypted));

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int event = parser.getEventType();
            OperatorBean operator = null;
            boolean reading = true;
            // Ends at document end, or when the matching environment's end tag clears reading, so
            // later environments are never parsed.
            while (reading && event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();

                        // Inside an operator, every start tag is read as a leaf: nextText returns
                        // its text and leaves the parser on its end tag, and the next() below
                        // steps past it. So leaf end tags never reach the END_TAG case. An element
                        // nested inside a leaf makes nextText throw, which ends parsing.
                        if (operator != null) {
                            String valueRaw = parser.nextText();
                            String val = String.format(valueRaw, operator.getHost());
                            Field[] fields = operator.getClass().getDeclaredFields();
                            // The first field whose name equals the tag wins. Tags with no
                            // matching field are ignored without error.
                            for (int i = 0; i < fields.length; i++) {
                                String fieldName = fields[i].getName();
                                if (tag.equals(fieldName)) {
                                    ReflectUtil.setField(operator, fieldName, val);
                                    break;
                                }
                            }
                        }
                        // An environment whose id differs from env creates no list. The break
                        // keeps the environment tag from being tested as an operator.
                        if ("environment".equals(tag)) {
                            if (env.equals(parser.getAttributeValue(null, "id"))) {
                                //1.找到对应环境配置节点
                                result = new ArrayList<>();
                            }
                            break;
                        }
                        // Operators are collected only after the matching environment has started,
                        // so operator elements in earlier environments are skipped.
                        if (result != null && "operator".equals(tag)) {
                            //2.当前环境下，运营商配置节点
                            operator = new OperatorBean();
                            operator.setId(parser.getAttributeValue(null, "id"));
                            operator.setCountry(parser.getAttributeValue(null, "country"));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // operator is only non-null after result was created, so result cannot be
                        // null when add is called here.
                        if (operator != null && "operator".equals(parser.getName())) {
                            //3.运营商配置读取结束
                            result.add(operator);
                            operator = null;
                        } else if (result != null && "environment".equals(parser.getName())) {
                            //4.对应环境运营商配置节点读取结束
                            reading = false;
                        }
                    // END_TAG falls through into default, which only breaks.
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // A failure from the asset, decryption, parsing or format ends the loop. The method
            // then returns the list built so far, or null if the matching environment was not
            // reached.
            Log.e("OperatorDao", Log.getStackTraceString(e));
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Logger2.error(OperatorConfigLoader.class, "inputstream close exception.", e);
            }
        }

        return result;
    }
}
