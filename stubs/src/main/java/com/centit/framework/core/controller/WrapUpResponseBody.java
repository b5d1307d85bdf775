// Stand-in for the Centit platform's WrapUpResponseBody (the platform can't be had here): a marker; the
// platform's errors are answered by BaseController.
package com.centit.framework.core.controller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface WrapUpResponseBody {
}
