/*
 * A BinderObject subtype that adds no members of its own.
 */
package com.belrazo.binder.model.entity;

public class InnerBinder extends BinderObject {
}
