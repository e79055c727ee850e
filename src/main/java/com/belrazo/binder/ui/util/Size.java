/*
 * Mutable width and height pair held as longs, zero by default, with a copy constructor, a
 * field-by-field comparison and text of the form (width:height).
 */
package com.belrazo.binder.ui.util;

public class Size {
	public Size() {
		this.width = 0;
		this.height = 0;
	}
	
	public Size(long width, long height) {
		this.width = width;
		this.height = height;
	}
	
	public Size(Size size) {
		this.width = size.width;
		this.height = size.height;
	}
	
	public boolean equals(Size size) {
		return this.width == size.width && this.height == size.height;
	}
	
	public boolean isEmpty()
	{
		// Empty when either side is zero or negative, e.g. (5:0).
		return this.width <= 0 || this.height <= 0;
	}
	
	@Override
	public String toString() 
	{
		return "(" + this.width + ":" + this.height + ")";
	}
	
	public long width = 0;
	public long height = 0;
}
