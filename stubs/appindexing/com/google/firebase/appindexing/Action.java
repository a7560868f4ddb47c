// Stand-in for Firebase App Indexing (no registry serves it): a user action on a page.
package com.google.firebase.appindexing;

import java.util.Objects;

public class Action {

    private final String mType;
    private final String mName;
    private final String mUrl;

    public Action(String type, String name, String url) {
        mType = type;
        mName = name;
        mUrl = url;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Action)) {
            return false;
        }
        Action other = (Action) o;
        return Objects.equals(mType, other.mType) && Objects.equals(mName, other.mName)
                && Objects.equals(mUrl, other.mUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mName, mUrl);
    }
}
