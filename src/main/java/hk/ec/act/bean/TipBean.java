package hk.ec.act.bean;

/**
 * One "@" mention in a room message: id is the member's jid (or the room's "muc_all" value),
 * name is the text typed after "@".
 */
public class TipBean {
    String id;
    String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
