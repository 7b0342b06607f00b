package hk.ec.act.bean;

/**
 * A row of AdapterDelUser: a member to remove, shown by name.
 */
public class DelUser {
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
