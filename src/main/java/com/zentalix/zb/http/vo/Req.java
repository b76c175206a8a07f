package com.zentalix.zb.http.vo;

import com.zentalix.zb.defaulted.vo.RockApplication;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the request VOs. The subclass's non-null fields become the request's elements; token
 * and timestamp go into the envelope and accessUrl is where the Task path posts it.
 */
public class Req implements Serializable {

    private String token;
    private String accessUrl;
    private String timestamp;

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccessUrl() {
        return accessUrl;
    }

    public void setAccessUrl(String accessUrl) {
        this.accessUrl = accessUrl;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /** Field name to XML-escaped value for every non-null field of the subclasses, in declaration order. */
    public Map<String, Object> getFieldMap() {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Class<?> c = getClass(); c != Req.class; c = c.getSuperclass()) {
            classes.add(c);
        }
        Collections.reverse(classes);
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object value = f.get(this);
                    if (value != null) {
                        map.put(f.getName(), escape(value.toString()));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    /** The request envelope for this VO with an empty func, for the log: the session token is masked. */
    public String getReqXml() {
        return getReqXml("").replaceFirst("token=\"[^\"]*\"", "token=\"***\"");
    }

    /** The request envelope (same layout as SaxXmlRequest) for the command cmd. */
    public String getReqXml(String cmd) {
        String tok = token != null ? token : RockApplication.getInstance().getAppDatas().getToken();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<request func=\"")
                .append(escape(cmd)).append("\" timestamp=\"")
                .append(escape(timestamp != null ? timestamp : "20100914120000"))
                .append("\" token=\"").append(escape(String.valueOf(tok))).append("\">\n");
        for (Map.Entry<String, Object> e : getFieldMap().entrySet()) {
            sb.append('\t').append('<').append(e.getKey()).append('>').append(e.getValue())
                    .append("</").append(e.getKey()).append(">\n");
        }
        return sb.append("</request>").toString();
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
