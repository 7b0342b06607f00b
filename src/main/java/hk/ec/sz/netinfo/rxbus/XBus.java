package hk.ec.sz.netinfo.rxbus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Passes data to the one subscriber registered under a tag (by convention a class's simple
 * name). Delivery is immediate, on the thread that calls setData; subscribers that touch views
 * and may be fed from other threads switch to the main thread themselves. Data for a tag with
 * no subscriber is dropped.
 */
public class XBus {
    private static final XBus xBus = new XBus();
    private final Map<String, NRxObject> objects = new ConcurrentHashMap<>();

    public static XBus getNRxbus() {
        return xBus;
    }

    /**
     * Replaces any subscriber already registered under the same tag.
     */
    public void addnRxObject(NRxObject nRxObject) {
        objects.put(nRxObject.getTag(), nRxObject);
    }

    public void removenRxObject(String tag) {
        objects.remove(tag);
    }

    public void setData(Object data, String tag) {
        NRxObject nRxObject = objects.get(tag);
        if (nRxObject != null) {
            nRxObject.getJpCallData().calldata(data);
        }
    }

    public static class NRxObject {
        private final String tag;
        private final JPCallData jpCallData;

        public NRxObject(String tag, JPCallData jpCallData) {
            this.tag = tag;
            this.jpCallData = jpCallData;
        }

        public String getTag() {
            return tag;
        }

        public JPCallData getJpCallData() {
            return jpCallData;
        }
    }

    public interface JPCallData {
        void calldata(Object data);
    }
}
