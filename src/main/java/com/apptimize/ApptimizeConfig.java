package com.apptimize;

import java.util.concurrent.Executor;

/** Reports the SDK's own issues (ErrorCode plus details) into ErrorReporter's ring for the server. */
public class ApptimizeConfig {
    /** When set, ErrorReporter.flushQueue hands on only the first queued event. */
    public static boolean stopAfterFirst = false;

    private final Executor executor;
    /** Sends the user's properties; each is set on this reporter's executor. */
    final PropertySender propertySender = new PropertySender(this);

    public ApptimizeConfig(Executor executor) {
        this.executor = executor;
    }

    public void report(ErrorCode code) {
        report(code, null);
    }

    /** Reports the issue; the details are written with toString() (a Throwable also by class). */
    public void report(ErrorCode code, Object details) {
        Throwable throwable = details instanceof Throwable ? (Throwable) details : null;
        ErrorReporter.report(code.name(), details == null ? "" : String.valueOf(details),
                throwable == null ? null : throwable.getClass().getName(), throwable);
    }

    /** Runs the task on the SDK's worker thread; a failure is reported under the code. */
    public void enqueue(final ErrorCode code, final Runnable task) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                report(code, e);
            }
        });
    }
}
