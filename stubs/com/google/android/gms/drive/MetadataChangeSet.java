// Stand-in for Google Drive's MetadataChangeSet: the title of a file to create (type and star have no use in a local folder).
package com.google.android.gms.drive;

public class MetadataChangeSet {
    private final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String title = "";

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public Builder setStarred(boolean isStarred) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
