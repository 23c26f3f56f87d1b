/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which is not served by any registry: an event
 * annotation the app uses. ViewUtils reads it.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Binds the method to a click on any of these views. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
