// Stand-in for the Linphone SDK (org.linphone.core): only the members this app calls.
package org.linphone.core;

/** A SIP address "sip:user@host"; only the user part is kept. */
public class Address {
    private final String username;

    Address(String uri) {
        String user = uri.startsWith("sip:") ? uri.substring(4) : uri;
        username = user.contains("@") ? user.substring(0, user.indexOf('@')) : user;
    }

    public String getUsername() {
        return username;
    }
}
