/*
 * Runnable that holds a zabq client and passes it to zabq.r when run.
 */
package app.lifecycle;

import com.google.android.gms.common.api.internal.zabq;

public final class ConnectionResumeTask implements Runnable {
    public final zabq client;

    public ConnectionResumeTask(zabq client) {
        this.client = client;
    }

    @Override
    public final void run() {
        zabq.r(client);
    }
}
