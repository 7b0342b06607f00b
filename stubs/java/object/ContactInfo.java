// Stand-in for the TUP video-conference SDK's presence entry (package object; not served by any
// registry): only the members this app calls.
package object;

public class ContactInfo {
    private int ucOnlineState;
    private int ucProtocolType;
    private String contactName;

    public int getUcOnlineState() {
        return ucOnlineState;
    }

    public int getUcProtocolType() {
        return ucProtocolType;
    }

    public String getContactName() {
        return contactName;
    }
}
