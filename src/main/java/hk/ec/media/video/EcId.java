/*
 * Contract for a video call's unique identifier, read through getId.
 */
package hk.ec.media.video;

/**
 * 视频时候唯一标识
 * */
public interface EcId {
      String getId();
}
