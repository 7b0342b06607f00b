package hk.ec.act.historyphone;

/**
 * The data part of the call-history reply: {"totalPageNo":n,"data":[HistoryBean...]}.
 * data stays a parsed JSON value, so its toString() is the JSON text of the array.
 */
public class HttpHistroy {
    int totalPageNo;
    Object data;

    public int getTotalPageNo() {
        return totalPageNo;
    }

    public void setTotalPageNo(int totalPageNo) {
        this.totalPageNo = totalPageNo;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
