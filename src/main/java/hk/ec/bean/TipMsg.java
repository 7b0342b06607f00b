/*
 * Holder for two string values, text and tipList, each exposed through a getter and setter.
 */
package hk.ec.bean;

public class TipMsg {
    String text;
    String tipList;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTipList() {
        return tipList;
    }

    public void setTipList(String tipList) {
        this.tipList = tipList;
    }
}
