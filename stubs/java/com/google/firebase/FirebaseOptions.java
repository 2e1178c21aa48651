// Stand-in for Firebase's FirebaseOptions: the project settings the app is started with.
package com.google.firebase;

public final class FirebaseOptions {
    final String apiKey, applicationId, databaseUrl, gcmSenderId, storageBucket, projectId;

    private FirebaseOptions(Builder b) {
        apiKey = b.apiKey;
        applicationId = b.applicationId;
        databaseUrl = b.databaseUrl;
        gcmSenderId = b.gcmSenderId;
        storageBucket = b.storageBucket;
        projectId = b.projectId;
    }

    public static final class Builder {
        private String apiKey, applicationId, databaseUrl, gcmSenderId, storageBucket, projectId;

        public Builder setApiKey(String v) { apiKey = v; return this; }

        public Builder setApplicationId(String v) { applicationId = v; return this; }

        public Builder setDatabaseUrl(String v) { databaseUrl = v; return this; }

        public Builder setGcmSenderId(String v) { gcmSenderId = v; return this; }

        public Builder setStorageBucket(String v) { storageBucket = v; return this; }

        public Builder setProjectId(String v) { projectId = v; return this; }

        public FirebaseOptions build() { return new FirebaseOptions(this); }
    }

    @Override
    public String toString() {
        return "FirebaseOptions{apiKey=" + apiKey + ", applicationId=" + applicationId + ", databaseUrl=" + databaseUrl
                + ", gcmSenderId=" + gcmSenderId + ", storageBucket=" + storageBucket + ", projectId=" + projectId + "}";
    }
}
