// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseReference:
// a single-value read of the node at its path in the JSON file named by "firebase.data".
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers single-value reads from the local JSON file named by the firebase.data property, not
 * from a live database.
 */
public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    // Reads the file now and delivers the result later on the main looper, as Firebase does.
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        final Object value;
        try {
            // The file is read on the calling thread, unlike Firebase, which fetches in the
            // background.
            value = read();
        } catch (IOException | JSONException e) {
            final DatabaseError error = new DatabaseError("Cannot read the database file: " + e.getMessage());
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            });
            return;
        }
        final DataSnapshot snapshot = new DataSnapshot(value);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private Object read() throws IOException, JSONException {
        File file = new File(System.getProperty("firebase.data", "stubs/data/firebase.json"));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Object node = new JSONObject(text);
        // Firebase throws on paths containing '.', '#', '$', '[' or ']', but this stub does not
        // check for them.
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (node instanceof JSONObject) {
                node = ((JSONObject) node).opt(part);
            } else if (node instanceof JSONArray && part.matches("\\d+")) {
                node = ((JSONArray) node).opt(Integer.parseInt(part));
            } else {
                node = null;
            }
            if (node == null) {
                return null;
            }
        }
        return plain(node);
    }

    // JSON objects become Maps (key order kept), arrays Lists, integers Long, JSON null null.
    private static Object plain(Object node) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        if (node == JSONObject.NULL) {
            return null;
        }
        if (node instanceof Integer) {
            return ((Integer) node).longValue();
        }
        return node;
    }
}
