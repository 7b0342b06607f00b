// Stand-in for the Linphone SDK (org.linphone.core): only the members this app calls. See Core.
package org.linphone.core;

import java.util.ArrayList;

public class Call {
    public enum State { Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, End, Error }

    final Core core;
    private final Address remote;
    /** The other side's call, on the called core; null when nobody answered the invite. */
    Call peer;
    private State state = State.Idle;

    Call(Core core, Address remote) {
        this.core = core;
        this.remote = remote;
    }

    public Address getRemoteAddress() {
        return remote;
    }

    public State getState() {
        return state;
    }

    /** Answers an incoming call: both sides are connected. */
    public void accept() {
        if (state != State.IncomingReceived) {
            return;
        }
        set(State.Connected);
        peer.set(State.Connected);
    }

    /** Hangs up, declines or cancels: both sides end. */
    public void terminate() {
        if (state == State.End || state == State.Error) {
            return;
        }
        set(State.End);
        if (peer != null) {
            peer.terminate();
        }
    }

    void set(State state) {
        this.state = state;
        if (state == State.End || state == State.Error) {
            core.calls.remove(this);
        }
        for (CoreListener listener : new ArrayList<>(core.listeners)) {
            listener.onCallStateChanged(core, this, state, state.name());
        }
    }
}
