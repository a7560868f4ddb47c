// Stand-in for Firebase App Indexing (no registry serves it): keeps the index in memory.
package com.google.firebase.appindexing;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseAppIndex {

    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    /** URL to name of every indexed page. */
    private final Map<String, String> mIndex = new LinkedHashMap<>();

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public synchronized void update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            mIndex.put(indexable.getUrl(), indexable.getName());
        }
    }
}
