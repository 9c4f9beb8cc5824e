// Stand-in for LeanCloud's query: matches field values in the in-process store and answers on
// the main thread with a fresh object of the registered class, or null when none matches.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AVQuery<T extends AVObject> {
    private final Class<T> cls;
    private final Map<String, Object> conditions = new HashMap<>();

    public AVQuery(Class<T> cls) {
        this.cls = cls;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.put(key, value);
        return this;
    }

    public void setMaxCacheAge(long maxCacheAge) {
        // Results are never cached: every query reads the store.
    }

    public static void clearAllCachedResults() {
        // Nothing is cached.
    }

    /**
     * The store is searched on the main thread inside this posted task, while LeanCloud does the
     * query work off the main thread before calling back.
     */
    public void getFirstInBackground(final GetCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.done(getFirst(), null);
                } catch (ReflectiveOperationException e) {
                    callback.done(null, new AVException(e.toString()));
                }
            }
        });
    }

    private T getFirst() throws ReflectiveOperationException {
        String name = AVObject.className(cls);
        String id = null;
        Map<String, Object> hit = null;
        Class<?> type;
        synchronized (AVObject.STORE) {
            Map<String, Map<String, Object>> table = AVObject.STORE.get(name);
            if (table != null) {
                for (Map.Entry<String, Map<String, Object>> e : table.entrySet()) {
                    if (matches(e.getValue())) {
                        id = e.getKey();
                        hit = e.getValue();
                        break;
                    }
                }
            }
            type = AVObject.SUBCLASSES.get(name);
        }
        if (hit == null) {
            return null;
        }
        if (type == null || !cls.isAssignableFrom(type)) {
            type = cls;
        }
        T object = cls.cast(type.getDeclaredConstructor().newInstance());
        object.fill(id, hit);
        return object;
    }

    private boolean matches(Map<String, Object> values) {
        for (Map.Entry<String, Object> c : conditions.entrySet()) {
            Object v = values.get(c.getKey());
            if (v == null ? c.getValue() != null : !v.equals(c.getValue())) {
                return false;
            }
        }
        return true;
    }
}
