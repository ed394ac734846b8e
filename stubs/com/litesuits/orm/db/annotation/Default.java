// Stand-in for LiteOrm's @Default (com.litesuits.orm.db.annotation); LiteOrm is not available here.
// Every save writes every field, so the replacement never needs the column default.
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Default {
    String value();
}
