/*
 * Declares one static method, backKeySend, whose body is empty.
 */
package hk.ec.act.meset;

public class MeSetUtils {
public static void backKeySend(){
}
    
}
