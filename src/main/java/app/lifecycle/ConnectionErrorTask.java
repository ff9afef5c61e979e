/*
 * Runnable that carries a zabq client and an error code and, when run, hands both to zabq.s.
 */
package app.lifecycle;

import com.google.android.gms.common.api.internal.zabq;

public final class ConnectionErrorTask implements Runnable {
    public final zabq client;
    public final int errorCode;

    public ConnectionErrorTask(zabq client, int errorCode) {
        this.client = client;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        zabq.s(client, errorCode);
    }

}
