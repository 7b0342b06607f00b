// Stand-in for the BigImageViewPager image-preview library, as modified for this app (not served by
// any registry): only the members this app calls.
package cc.shinichi.library.bean;

/** One image of a preview: its thumbnail and original URL, or a local file, and the chat message it came from. */
public class ImageInfo {
    private String originUrl;
    private String thumbnailUrl;
    private String msgId;
    private int saveStatus;
    private int fromType;
    private String local;

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /** The message's download status. */
    public void setSaveStatus(int saveStatus) {
        this.saveStatus = saveStatus;
    }

    /** 1 = one-to-one chat, 3 = group chat. */
    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }
}
