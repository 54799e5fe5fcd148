/*
 * Tags a request field and gives its parameter name; RUNTIME retention keeps the tag readable
 * through reflection while the app runs.
 */
package com.belveria.wallet.proto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ProtoParam {
    String name() default "";
}
