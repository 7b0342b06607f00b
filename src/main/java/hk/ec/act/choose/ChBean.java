/*
 * Holds one forwarding target with its display data and two int flags; identity rests on id alone,
 * so equals and hashCode let lists and sets treat two beans with the same jid as one target even
 * when name, status or dataFrom differ.
 */
package hk.ec.act.choose;

/**
 * A forwarding target: a user (id = user jid) or a room (id = room jid). Two beans are equal
 * when their ids are equal.
 */
public class ChBean {
    String id;
    String name;
    String org;
    String icon;
    int status;//0 未选 1 已选
    int dataFrom;//-1 最近聊天 0 其他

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

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDataFrom() {
        return dataFrom;
    }

    public void setDataFrom(int dataFrom) {
        this.dataFrom = dataFrom;
    }

    /**
     * Two beans with null ids count as equal, and a bean with an id never equals one whose id is
     * null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChBean)) return false;
        ChBean other = (ChBean) o;
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0, so beans that are equal by id always share a
        // hash.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ChBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", dataFrom=" + dataFrom +
                '}';
    }
}
