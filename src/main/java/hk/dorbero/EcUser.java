/*
 * Holds one chat message's text, the only data each row shows.
 */
package hk.dorbero;

public class EcUser {
    String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
