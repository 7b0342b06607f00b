// Stand-in for the Linphone SDK (org.linphone.core; served only by Linphone's own repository): only
// the members this app calls. A device with no audio: the cores started in one JVM form the SIP
// network, each reachable by the user part of its primary contact. invite() rings the core
// registered under the called user (IncomingReceived there, OutgoingRinging here; Error when nobody
// has that number); Call.accept() connects both sides and Call.terminate() ends both. Listeners are
// told synchronously, on the calling thread.
package org.linphone.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Core {
    static final Map<String, Core> network = new HashMap<>();
    final List<CoreListener> listeners = new ArrayList<>();
    final List<Call> calls = new ArrayList<>();
    private String contact;
    private boolean micEnabled = true;

    public void addListener(CoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListener listener) {
        listeners.remove(listener);
    }

    public void setPrimaryContact(String contact) {
        this.contact = contact;
    }

    /** Registers under the primary contact's user. */
    public void start() {
        network.put(new Address(contact).getUsername(), this);
    }

    public void stop() {
        terminateAllCalls();
        network.remove(new Address(contact).getUsername(), this);
    }

    public Call invite(String url) {
        Call call = new Call(this, new Address(url));
        calls.add(call);
        call.set(Call.State.OutgoingInit);
        Core callee = network.get(call.getRemoteAddress().getUsername());
        if (callee == null || callee == this) {
            call.set(Call.State.Error);
            return call;
        }
        call.peer = new Call(callee, new Address(contact));
        call.peer.peer = call;
        callee.calls.add(call.peer);
        call.set(Call.State.OutgoingProgress);
        call.peer.set(Call.State.IncomingReceived);
        call.set(Call.State.OutgoingRinging);
        return call;
    }

    /** The latest call that has not ended, or null. */
    public Call getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    public void terminateAllCalls() {
        for (Call call : new ArrayList<>(calls)) {
            call.terminate();
        }
    }

    public void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }
}
