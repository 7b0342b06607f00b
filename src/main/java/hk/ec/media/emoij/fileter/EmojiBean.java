package hk.ec.media.emoij.fileter;

/**
 * A plain (unicode) emoji on the emoticon pages. The chat screens insert {@link #emoji} as text.
 */
public class EmojiBean {
    public String emoji;
}
