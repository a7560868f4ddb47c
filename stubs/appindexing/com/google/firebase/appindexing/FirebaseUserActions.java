// Stand-in for Firebase App Indexing (no registry serves it): tracks the actions in progress.
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {

    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    private final List<Action> mActive = new ArrayList<>();

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Action action) {
        mActive.add(action);
    }

    /** Ends an action started before; one that was never started is ignored. */
    public synchronized void end(Action action) {
        mActive.remove(action);
    }
}
