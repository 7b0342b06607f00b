/*
 * Declares an empty class with no fields or methods.
 */
package hk.ec.act.servernotice;

public class ServerNotice {
}
