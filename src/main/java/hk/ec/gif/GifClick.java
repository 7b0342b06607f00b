package hk.ec.gif;

/**
 * Click handler of a GIF sticker page, handed to SimpleCommonUtils.getCommonAdapter. The emoticon
 * pages have no GIF sticker page, so nothing calls it.
 */
public class GifClick {
}
