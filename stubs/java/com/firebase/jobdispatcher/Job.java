// Stand-in for firebase-jobdispatcher's Job: a JobService class to run in a trigger's window.
package com.firebase.jobdispatcher;

/**
 * Unlike the library, build() here checks nothing; firebase-jobdispatcher's builder rejects a job
 * that lacks a service or tag.
 */
public final class Job implements JobParameters {
    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final Trigger trigger;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
        recurring = b.recurring;
        trigger = b.trigger;
    }

    @Override
    public String getTag() { return tag; }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private Trigger trigger = Trigger.executionWindow(0, 0);

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) { this.service = service; return this; }

        public Builder setTag(String tag) { this.tag = tag; return this; }

        /** Nothing here outlives the process, so the lifetime changes nothing. */
        public Builder setLifetime(int lifetime) { return this; }

        public Builder setRecurring(boolean recurring) { this.recurring = recurring; return this; }

        public Builder setTrigger(Trigger trigger) { this.trigger = trigger; return this; }

        public Job build() { return new Job(this); }
    }
}
