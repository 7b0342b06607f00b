/*
 * An empty activity subclass that adds nothing to BaseActvity.
 */
package hk.ec.act.media;

import hk.ec.sz.netinfo.act.BaseActvity;

public class FileChoose extends BaseActvity {
}
