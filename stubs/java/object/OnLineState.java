// Stand-in for the TUP video-conference SDK's presence notice (package object; not served by any
// registry): only the members this app calls.
package object;

import java.util.ArrayList;
import java.util.List;

public class OnLineState {
    private int errCode;
    private int isLastPack;
    private final List<ContactInfo> contactInfos = new ArrayList<>();

    public int getErrCode() {
        return errCode;
    }

    public int getIsLastPack() {
        return isLastPack;
    }

    public int getContactCount() {
        return contactInfos.size();
    }

    public List<ContactInfo> getContactInfos() {
        return contactInfos;
    }
}
