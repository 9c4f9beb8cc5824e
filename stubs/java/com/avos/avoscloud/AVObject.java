// Stand-in for LeanCloud's stored object: the values given to put are the record, saved as a
// snapshot (with an object id) in an in-process store that stands in for the cloud. Plain Java
// fields of a subclass are not stored, as with the cloud.
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AVObject implements Parcelable {
    // class name -> object id -> field values
    static final Map<String, Map<String, Map<String, Object>>> STORE = new HashMap<>();
    static final Map<String, Class<? extends AVObject>> SUBCLASSES = new HashMap<>();
    private static int nextId;

    private String objectId;
    private final Map<String, Object> data = new HashMap<>();

    public AVObject() {
    }

    public AVObject(Parcel in) {
        fill(in.readString(), in.readHashMap(AVObject.class.getClassLoader()));
    }

    public static void registerSubclass(Class<? extends AVObject> cls) {
        synchronized (STORE) {
            SUBCLASSES.put(className(cls), cls);
        }
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> cls) {
        return new AVQuery<T>(cls);
    }

    static String className(Class<?> cls) {
        AVClassName name = cls.getAnnotation(AVClassName.class);
        return name != null ? name.value() : cls.getSimpleName();
    }

    public String getObjectId() {
        return objectId;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    /** Stores the current field values; a found object keeps its id, so its record is updated. */
    public void saveEventually() {
        String name = className(getClass());
        Map<String, Object> values = values();
        synchronized (STORE) {
            if (objectId == null) {
                objectId = String.valueOf(++nextId);
            }
            Map<String, Map<String, Object>> table = STORE.get(name);
            if (table == null) {
                table = new LinkedHashMap<>();
                STORE.put(name, table);
            }
            table.put(objectId, values);
        }
        AVOSCloud.log("saved " + name + " " + objectId + " " + values);
    }

    private Map<String, Object> values() {
        return new HashMap<>(data);
    }

    void fill(String id, Map<?, ?> values) {
        objectId = id;
        for (Map.Entry<?, ?> e : values.entrySet()) {
            data.put(String.valueOf(e.getKey()), e.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getClass().getName());
        out.writeString(objectId);
        out.writeMap(values());
    }

    /** Rebuilds the written subclass through its (Parcel) constructor. */
    public static class AVObjectCreator implements Parcelable.Creator<AVObject> {
        public static final AVObjectCreator instance = new AVObjectCreator();

        @Override
        public AVObject createFromParcel(Parcel in) {
            try {
                return (AVObject) Class.forName(in.readString()).getConstructor(Parcel.class).newInstance(in);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AVObject[] newArray(int size) {
            return new AVObject[size];
        }
    }
}
