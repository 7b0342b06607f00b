/*
 * A command-line entry point that prints the fully qualified class name of RxMsg.
 */
package hk.ec.sz.netinfo.test;

import hk.ec.sz.netinfo.bean.RxMsg;

public class NTest {

    public static void main(String[] args){
        System.out.println(RxMsg.class.getName());
    }

}
