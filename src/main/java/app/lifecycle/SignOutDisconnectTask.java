/*
 * When run, disconnects the object zabq.o gives for the holder's client. The reason passed is that
 * object's class name followed by " disconnecting because it was signed out."
 */
package app.lifecycle;

import com.google.android.gms.common.api.internal.zabq;

public final class SignOutDisconnectTask implements Runnable {
    public final SignOutHolder holder;

    public SignOutDisconnectTask(SignOutHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        zabq client = holder.client;
        zabq.o(client).disconnect(
                zabq.o(client).getClass().getName().concat(" disconnecting because it was signed out.")
        );
    }
}
