/*
 * Delays handing a WorkSpec to a Scheduler until the WorkSpec's next run time, using a
 * RunnableScheduler for the wait. The runnables map holds at most one pending runnable per
 * WorkSpec id. Rescheduling therefore replaces the earlier wait, and cancel removes it.
 */
package work.scheduler;

import model.WorkSpec;

import androidx.annotation.RestrictTo;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import work.Logger;
import work.RunnableScheduler;

/**
 * A class that schedules work that has initial delays.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DelayedWorkTracker {
    public static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");
    public final Scheduler scheduler;
    public final RunnableScheduler runnableScheduler;
    public final Map<String, Runnable> runnables;

    public DelayedWorkTracker(@NonNull Scheduler scheduler,
                              @NonNull RunnableScheduler runnableScheduler) {
        this.scheduler = scheduler;
        this.runnableScheduler = runnableScheduler;
        this.runnables = new HashMap<String, Runnable>();
    }

    /**
     * Schedules work for after the initial delay.
     *
     * @param workSpec The {@link WorkSpec} to schedule
     */
    public void schedule(@NonNull final WorkSpec workSpec) {
        // Any earlier wait for the same id is cancelled first, so a reschedule does not also let
        // the old runnable fire.
        Runnable runnable = runnables.remove(workSpec.id);
        if (runnable != null) {
            runnableScheduler.cancel(runnable);
        }

        Runnable innerRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(TAG, String.format("Scheduling work %s", workSpec.id));
                scheduler.schedule(workSpec);
            }
        };
        runnables.put(workSpec.id, innerRunnable);

        long now = System.currentTimeMillis();
        // The delay is the next run time minus the current wall-clock time. For example, a next
        // run time 5000 ms ahead gives 5000. The delay is negative when the work is already
        // overdue.
        long delay = workSpec.getNextRunTime() - now;
        runnableScheduler.schedule(delay, innerRunnable);
    }

    /**
     * Cancels work.
     *
     * @param workSpecId The {@link WorkSpec} to cancel
     */
    public void cancel(@NonNull String workSpecId) {
        // An id with no pending runnable is simply ignored.
        Runnable runnable = runnables.remove(workSpecId);
        if (runnable != null) {
            runnableScheduler.cancel(runnable);
        }
    }
}
