// Stand-in for Foam's annotation that carries the monitoring services' keys (not served).
package com.percolate.foam;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FoamApiKeys {
    String flurry() default "";
}
