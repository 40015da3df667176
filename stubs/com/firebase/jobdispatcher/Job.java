// Stand-in for Job of Firebase JobDispatcher (com.firebase:firebase-jobdispatcher).
package com.firebase.jobdispatcher;

public class Job {
    final Class<? extends JobService> service;
    final String tag;

    private Job(Class<? extends JobService> service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Job build() {
            // No validation here; the library throws for a missing service or tag.
            return new Job(service, tag);
        }
    }
}
