/*
 * Plain holder for one page of a paged reply, with accessors and a toString that prints both the
 * count and the data.
 */
package hk.ec.sz.netinfo.bean;

/**
 * A page of records: {"totalCount":int,"data":[...]}. data stays as parsed; callers re-parse
 * data.toString().
 */
public class RoomMsg2 {
    int totalCount;
    /**
     * Typed as Object so the parsed array keeps its parser's own form; getData returns that same
     * object, not a copy made here.
     */
    Object data;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "RoomMsg2{" +
                "totalCount=" + totalCount +
                ", data=" + data +
                '}';
    }
}
