/*
 * Event handed to SwipeListener: the EventObject source plus a type code and an optional string
 * value.
 */
package com.symevan;

import java.util.EventObject;

public class SwipeEvent extends EventObject {
	/**
	 * Codes 1 to 6, one per SwipeListener callback in declaration order.
	 */
	public static final int TYPE_CONNECTED = 1;
	public static final int TYPE_DISCONNECTED = 2;
	public static final int TYPE_STARTED = 3;
	public static final int TYPE_STOPPED = 4;
	public static final int TYPE_READDATA = 5;
	public static final int TYPE_PARSEDATA = 6;

	private int _type;
	private String _value;

	public SwipeEvent(Object source, int type, String value) {
		super(source);
		_type = type;
		_value = value;
	}

	public int getType() {
		return _type;
	}

	public String getValue() {
		return _value;
	}
}
