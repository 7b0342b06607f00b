/*
 * Builds two fixed five-byte command frames and returns a new array on each call, so callers may
 * change it freely.
 */
package hk.ec.sz.netinfo.utils;

public class NBlueIO {

    public static byte[] wirte161Data() {
        byte[] bytes = new byte[]{(byte) 0xa1, 0x02, 'Q', 'S', 0};  //A1 02 51 53 00
        return bytes;

    }

    public static byte[] wirte162Data() {
        byte[] bytes = new byte[]{(byte) 0xa1, 0x02, 'R', 'T', 0};   //A1 02 52 54 00
        return bytes;
    }


}
