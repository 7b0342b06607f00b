// Stand-in for the Linphone SDK (org.linphone.core): only the members this app calls.
package org.linphone.core;

public interface CoreListener {
    void onCallStateChanged(Core core, Call call, Call.State state, String message);
}
