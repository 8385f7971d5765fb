package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** The root element of a tracked screen's view path: its kind, its class, its outer class and its screen id. */
final class ViewInfoFactory {
    static final String ACTIVITY = "activity";
    static final String PAGE = "page";
    static final String OBJECT = "object";

    private ViewInfoFactory() {
    }

    static JsonDataMap create(String kind, Class<?> cls, Class<?> outer) {
        return create(kind, cls, outer, null);
    }

    static JsonDataMap create(String kind, Class<?> cls, Class<?> outer, Integer screenId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("kind", kind);
        map.put("class", cls.getName());
        if (outer != null) {
            map.put("outer", outer.getName());
        }
        if (screenId != null) {
            map.put("screen", screenId);
        }
        return new JsonDataMap(map);
    }
}
