/*
 * A callback interface with a single void method that takes no arguments.
 */
package hk.ec.chat;

/**
 * 各种事件的回调
 */
public interface CallBackChat {
    public void doOtherThing();
}
