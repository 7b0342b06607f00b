// Stand-in for the network-listener annotation library (not served by any registry): only what this app uses.
package com.yirong.library.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method that receives the network type ("AUTO", "WIFI", "CMNET", "CMWAP", "NONE"). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NetworkListener {
    String type() default "AUTO";
}
