/*
 * Turns an object into JSON text by reflection. toJson passes the root object to toJsonValue,
 * which recurses through lists and through public getters marked with JsonKey, quotes strings
 * through escape, and writes any other leaf value with toString. When a getter returns null, its
 * declared return type decides whether the value is written as an empty string, an empty list or
 * an empty object. Any exception during the walk, including one thrown inside a getter, makes
 * toJson return null instead of partial text.
 */
package com.solletia.player.utils.json;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ObjectSerializer {

    /**
     * 对象转json
     *
     * @param object 转换对象
     * @return 转换结果
     */
    public static String toJson(Object object) {
        if (object == null) {
            return null;
        }

        // Reflection failures are swallowed here, so a null result means either a null input or a
        // failed walk.
        try {
            return toJsonValue(object.getClass(), object);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The type is the declared type, taken from a getter's return type, or the runtime class at
     * the root and for list items, and it only matters when the object is null.
     */
    private static String toJsonValue(Class type, Object object)
                                       throws IllegalAccessException,
                                              InvocationTargetException {

        // The declared type must be exactly String or List; a null ArrayList-typed getter becomes
        // {} rather than [].
        if (object == null) {
            if (String.class.equals(type)) {
                return "\"\"";
            } else if (List.class.equals(type)){
                return "[]";
            } else {
                return "{}";
            }
        }

        //如果是List
        if (List.class.isInstance(object)) {
            List list = (List) object;
            if (null != list && list.size() > 0) {
                StringBuilder values = new StringBuilder();
                values.append("[");
                for (Object obj : list) {
                    // Null list elements are skipped entirely, so [a, null, b] yields two entries.
                    if (null != obj) {
                        values.append(toJsonValue(obj.getClass(), obj))
                                .append(",");
                    }
                }
                // Swaps the trailing comma for the closing bracket, e.g. "[1,2," becomes "[1,2]".
                values.replace(values.length() - 1, values.length(), "]");
                return values.toString();
            } else {
                return "[]";
            }
        } else { //如果是Object
            StringBuilder json = new StringBuilder();
            // Only public methods, inherited ones included, that carry JsonKey become keys, in
            // the order getMethods returns them.
            List<Method> methods = getJsonMethods(type);
            if (null != methods && methods.size() > 0) {
                json.append("{");
                 for (Method method : methods) {
                     // Example: getters marked id returning 7 and title returning a null String
                     // give {"id":7,"title":""}, in whatever order getMethods listed them.
                     String jsonKey =
                         new StringBuilder().append("\"")
                                            .append(method.getAnnotation(JsonKey.class).name())
                                            .append("\"").toString();
                     // Getters are invoked with no arguments, so a marked method that takes
                     // parameters makes invoke throw and the whole toJson call return null.
                     String jsonValue = toJsonValue(method.getReturnType(),
                                                    method.invoke(object,
                                                                  null));
                     json.append(jsonKey).append(":")
                         .append(jsonValue)
                         .append(",");
                 }
                 json.replace(json.length() - 1, json.length(), "}");
                 return json.toString();
            } else if (String.class.isInstance(object)) {
                // Strings are checked only after the getter lookup, which finds no marked getters
                // on String.
                json.append("\"").append(escape((String) object)).append("\"");
                return json.toString();
            } else {
                // Numbers, booleans and any type without JsonKey getters are written with
                // toString.
                return object.toString();
            }
        }
    }

    private static String escape(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    /**
     * getMethods returns only public methods, inherited ones included, so private or protected
     * marked methods are ignored.
     */
    private static List<Method> getJsonMethods(Class clazz) {
        Method[] methods = clazz.getMethods();
        List<Method> result = new ArrayList<Method>();

        for (Method method : methods) {
            if (method.isAnnotationPresent(JsonKey.class)) {
                result.add(method);
            }
        }

        return result;
    }
}
