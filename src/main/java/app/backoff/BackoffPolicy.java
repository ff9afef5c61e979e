/*
 * Tracks failed requests with a synchronized counter and the earliest time the next request may be
 * sent. updateBackoffForStatus either resets the counter on a terminal status, or increments it
 * and sets nextRequestTime from the clock plus getBackoffDelay. isRequestAllowed then compares the
 * clock against that time.
 */
package app.backoff;

import com.google.firebase.installations.Utils;

import androidx.annotation.GuardedBy;

import java.util.concurrent.TimeUnit;

public class BackoffPolicy {
    public static final long MAX_BACKOFF_MILLIS = TimeUnit.MINUTES.toMillis(30L);
    public static final long ONE_DAY_MILLIS = TimeUnit.HOURS.toMillis(24L);

    public final Utils clock;

    @GuardedBy("this")
    public long nextRequestTime;

    @GuardedBy("this")
    public int failureCount;

    public BackoffPolicy() {
        this(Utils.getInstance());
    }

    public BackoffPolicy(Utils clock) {
        this.clock = clock;
    }

    public static boolean isRetryableStatus(int statusCode) {
        return statusCode == 429 || (statusCode >= 500 && statusCode < 600);
    }

    public static boolean isTerminalStatus(int statusCode) {
        return (statusCode >= 200 && statusCode < 300) || statusCode == 401 || statusCode == 404;
    }

    public final synchronized long getBackoffDelay(int statusCode) {
        // Statuses that are neither retryable nor terminal, such as 400, wait a full day.
        if (!isRetryableStatus(statusCode))
            return ONE_DAY_MILLIS;

        // With failureCount 3 this is 2^3 = 8 plus the clock's random delay, capped at 1,800,000
        // ms.
        return Math.min((long) (Math.pow(2.0D, failureCount) + clock.getRandomDelayForSyncPrevention()), MAX_BACKOFF_MILLIS);
    }

    public synchronized boolean isRequestAllowed() {
        // After a reset a request is allowed at once, whatever value nextRequestTime still holds.
        return failureCount == 0 || clock.currentTimeInMillis() > nextRequestTime;
    }

    public final synchronized void resetBackoff() {
        failureCount = 0;
    }

    public synchronized void updateBackoffForStatus(int statusCode) {
        if (isTerminalStatus(statusCode)) {
            resetBackoff();
            return;
        }

        failureCount++;

        long waitTime = getBackoffDelay(statusCode);

        nextRequestTime = clock.currentTimeInMillis() + waitTime;
    }
}
