/*
 * Activity extending BaseActvity with no members of its own.
 */
package hk.ec.sz.netinfo.act;

public class ImgSeeAct extends BaseActvity {

}
