/*
 * Declares an empty class with no fields or methods.
 */
package hk.ec.ecnotify;

public class EcNotBean {
}
