package com.alritro.meap.core.dmo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Data Model Type：标明一个 Endpoint 在报文中字段名的后缀（报文中写作 "名称.后缀"）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DMT {
	/**
	 * For example, suffix "i" makes a value named age appear as "age.i". Runtime retention is
	 * required because the parsers read it by reflection.
	 */
	String suffix();
}
