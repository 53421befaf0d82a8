/*
 * Marks an entity field as a table column; runtime retention lets BaseDao read it by reflection.
 * BaseDao uses name, primaryKey, autoIncrement and ignored.
 */
package com.example.sdkgeneral.db.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Column {
    boolean autoIncrement() default false;
    String constraint() default "";
    String defaultValue() default "";
    boolean ignored() default false;
    // Has no default, so it must be given; an empty string makes BaseDao use the field name.
    String name();
    boolean notNull() default false;
    boolean primaryKey() default false;
    String type() default "TEXT";
    boolean updatable() default true;
    boolean visible() default true;
}
