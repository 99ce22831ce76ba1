/*
 * Joins the entries of a map into one "key=value&key=value" query string and returns it
 * URL-encoded as a whole. HashMap order is unspecified, so the pairs can come out in any order.
 */
package com.sohu.passport.shiled.util;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Http请求封装
 */
public class ContentBodyUtil {
    /**
     * 获取内容
     */
    public static String getContentBody() {
        StringBuffer requestContent = new StringBuffer();
        Map<String, String> mapContent = new HashMap<String, String>();
        Set<Map.Entry<String, String>> setEntries = mapContent.entrySet();
        Iterator<Map.Entry<String, String>> iterator = setEntries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // Every pair gets a trailing "&". For example, {a=1, b=2} builds "a=1&b=2&" before
            // trimming.
            requestContent.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // drop the trailing "&", if any
        if (requestContent.length() > 0) {
            requestContent.deleteCharAt(requestContent.length() - 1);
        }
        // The separators are encoded too, so "a=1&b=2" is returned as "a%3D1%26b%3D2".
        return URLEncoder.encode(requestContent.toString());
    }

}
