/*
 * Plain class with no fields or methods.
 */
package hk.ec.sz.netinfo.act;

public class MulVoiceSet {
}
