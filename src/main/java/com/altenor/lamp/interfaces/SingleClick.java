/*
 * Method annotation kept at runtime, so reflection can read its long value, which defaults to
 * 2000.
 */
package com.altenor.lamp.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实现防止重复点击的注解，哪个方法需要防止重复点击，直接在前面加上 @SingleClick即可
 */

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SingleClick {
    long value() default 2000;
}
