package hk.ec.ecshare;

/**
 * A share target in ShareEc: a room (id = room jid) or a user (id = user jid).
 */
public class BeanShare {
    String id;
    String icon;
    String name;

    public BeanShare(String id, String icon, String name) {
        this.id = id;
        this.icon = icon;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
