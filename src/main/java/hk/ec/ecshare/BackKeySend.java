/*
 * Declares an empty class with no fields or methods.
 */
package hk.ec.ecshare;

public class BackKeySend {
}
