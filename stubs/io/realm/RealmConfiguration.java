/*
 * Stand-in for Realm's io.realm.RealmConfiguration (the real library needs Android-only native code).
 * Names the realm file, which lives in the app's files directory as with Realm.
 */
package io.realm;

import java.io.File;

public class RealmConfiguration {

    private final File file;

    private RealmConfiguration(File file) {
        this.file = file;
    }

    String getPath() {
        return file.getAbsolutePath();
    }

    public static class Builder {

        private final File directory;
        private String fileName = "default.realm";

        /**
         * Throws IllegalStateException until Realm.init(Context) has run, like Realm.
         */
        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = Realm.applicationContext.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.fileName = filename;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, fileName));
        }
    }
}
