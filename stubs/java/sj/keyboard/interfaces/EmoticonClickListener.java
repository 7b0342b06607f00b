// Stand-in for the XhsEmoticonsKeyboard chat input library, as modified for this app (not served by
// any registry): only the members this app calls.
package sj.keyboard.interfaces;

public interface EmoticonClickListener {
    /** o is the EmoticonEntity tapped (null for the delete key, when isDelBtn is true). */
    void onEmoticonClick(Object o, int actionType, boolean isDelBtn);
}
