/*
 * Thin wrappers over fastjson that read one string field, bind to a class, or bind an array to a
 * list.
 */
package unnamed;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

public class JsonUtils {

    /**
     * 取json对象中某个字段的值
     */
    public static String getJsonValue(String json, String key) {
        return JSON.parseObject(json).getString(key);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
        // The parsed list is copied into a new ArrayList to match the declared return type.
        return new ArrayList<>(JSON.parseArray(json, clazz));
    }
}
