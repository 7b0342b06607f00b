/*
 * Implements Smack's StanzaListener with an empty processStanza, so each stanza handed to it is
 * received and dropped without effect.
 */
package hk.ec.sz.netinfo.cnlient;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

public class NListener implements StanzaListener {
    @Override
    public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
    }
}
