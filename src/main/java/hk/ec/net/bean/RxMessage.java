/*
 * A mutable bean shaped to the file server's upload reply, with setters so a JSON parser can fill
 * it by property name.
 */
package hk.ec.net.bean;

/**
 * The file server's upload reply: {"data":{"smallPath","sourcePath","sourceMd5"}}. Paths are
 * relative to MulChatManagerConstants.downFile; smallPath (a thumbnail) may be absent.
 */
public class RxMessage {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * One uploaded file: sourcePath is the stored original and smallPath its thumbnail.
     */
    public static class DataBean {
        String smallPath;
        String sourcePath;
        /**
         * Checksum of the stored original as the server reports it; nothing here checks it.
         */
        String sourceMd5;

        public String getSmallPath() {
            return smallPath;
        }

        public void setSmallPath(String smallPath) {
            this.smallPath = smallPath;
        }

        public String getSourcePath() {
            return sourcePath;
        }

        public void setSourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        public String getSourceMd5() {
            return sourceMd5;
        }

        public void setSourceMd5(String sourceMd5) {
            this.sourceMd5 = sourceMd5;
        }
    }
}
