// Stand-in for Firebase App Indexing (no registry serves it): only the members the app calls.
package com.google.firebase.appindexing;

/** A page the app offers to the device's index: a name and a URL. */
public interface Indexable {

    String getName();

    String getUrl();

    class Builder {
        private String mName;
        private String mUrl;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Indexable build() {
            final String name = mName;
            final String url = mUrl;
            return new Indexable() {
                @Override
                public String getName() {
                    return name;
                }

                @Override
                public String getUrl() {
                    return url;
                }
            };
        }
    }
}
