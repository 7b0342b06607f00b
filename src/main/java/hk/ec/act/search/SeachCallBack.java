/*
 * Callback contract for delivering search results as an untyped object and for reporting a chosen
 * position.
 */
package hk.ec.act.search;

public interface SeachCallBack {


	void serachCallBack(Object list);

	void choosePosition(int position);

}
