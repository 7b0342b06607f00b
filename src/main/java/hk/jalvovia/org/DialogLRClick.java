/*
 * Callback for a two-button dialog, one method per button.
 */
package hk.jalvovia.org;

/**
 * 选择两个按钮监听
 */
public interface DialogLRClick {
        public void left();

        public void right();

}
