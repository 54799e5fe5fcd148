/*
 * Turns a request object into a name-to-value parameter map by reflection. Each field declared
 * directly on the runtime class that carries ProtoParam is read and stored under the annotation's
 * name, converted according to its declared type. The request classes in this package extend this
 * class for their posted parameters.
 */
package com.belveria.wallet.proto;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    public Map<String, Object> toParamMap() {

        Class<?> c = this.getClass();
        // getDeclaredFields sees only the concrete class's own fields, so annotated fields
        // inherited from a superclass are not collected.
        Field[] fields = c.getDeclaredFields();
        Map<String, Object> params = new HashMap<>();

        for (Field field : fields) {
            ProtoParam annotation = field.getAnnotation(ProtoParam.class);

            // 提取这些基础数据类型数据，只提取带注解的字段
            if (annotation != null) {
                try {
                    Class<?> type = field.getType();
                    field.setAccessible(true);

                    // Null strings, URLs and URIs are left out rather than mapped to null; for
                    // example ("a", "1", null) for address, coinId and comment yields {address=a,
                    // coinId=1}.
                    if (String.class == type || URL.class == type || URI.class == type) {
                        if (field.get(this) != null) {
                            params.put(annotation.name(), (field.get(this)).toString());
                        }
                    } else if (double.class == type || Double.class == type) {
                        params.put(annotation.name(), field.getDouble(this));
                    } else if (float.class == type || Float.class == type) {
                        params.put(annotation.name(), field.getFloat(this));
                    } else if (int.class == type || Integer.class == type) {
                        params.put(annotation.name(), field.getInt(this));
                    } else if (long.class == type || Long.class == type) {
                        params.put(annotation.name(), field.getLong(this));
                    } else if (short.class == type || Short.class == type) {
                        params.put(annotation.name(), field.getShort(this));
                    } else if (byte.class == type || Byte.class == type) {
                        params.put(annotation.name(), field.getByte(this));
                    } else if (boolean.class == type || Boolean.class == type) {
                        // A boolean is sent as 1 or 0, so an isAgree of true becomes 1.
                        params.put(annotation.name(), field.getBoolean(this)?1:0);
                    } else if (Date.class == type) {
                        if (field.get(this) != null) {
                            // A Date is sent as epoch milliseconds taken from getTime.
                            params.put(annotation.name(), ((Date)field.get(this)).getTime());
                        }
                    } else if (byte[].class == type) {
                        params.put(annotation.name(), field.get(this));
                    }
                } catch (IllegalAccessException e) {
                    // An access failure is printed and the loop goes on, leaving only that key out
                    // of the map; a field of a type not matched above is skipped silently.
                    e.printStackTrace();
                }
            }
        }
        return params;
    }
}
