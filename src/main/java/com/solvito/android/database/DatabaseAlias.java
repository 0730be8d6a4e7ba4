/*
 * Field marker with RUNTIME retention, so reflection can see it on loaded classes; it has no
 * members.
 */
package com.solvito.android.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseAlias {

}
