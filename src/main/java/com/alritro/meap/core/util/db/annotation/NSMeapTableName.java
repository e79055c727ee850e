package com.alritro.meap.core.util.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体类对应的表名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NSMeapTableName {
	/**
	 * The table name. RUNTIME retention lets reflection read it while the app runs.
	 */
	String name();
}
