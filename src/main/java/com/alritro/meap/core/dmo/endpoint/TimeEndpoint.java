/*
 * Wraps a java.util.Date as a time-typed IEndpoint whose text form is the date printed with
 * TIME_FORMAT; END_WITH is the name suffix declared in its DMT annotation.
 */
package com.alritro.meap.core.dmo.endpoint;

import com.alritro.meap.core.common.utils.DateUtil;
import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.EndpointEnum;
import com.alritro.meap.core.dmo.IEndpoint;

import java.util.Date;

/**
 * 
 * 类描述： 时间型的{@link IEndpoint}
 *
 */
@DMT(suffix = TimeEndpoint.END_WITH)
public final class TimeEndpoint extends AbstractEndpoint {

	public static final String END_WITH = "t";
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final long serialVersionUID = 1L;
	private Date value;

	/**
	 * 类描述：通过value生成{@link TimeEndpoint}的实例.
	 * 
	 * @param value
	 *            时间型的值{@link Date}
	 * @return {@link TimeEndpoint}的实例.
	 */
	public static TimeEndpoint get(Date value) {
		TimeEndpoint timeEndpoint = new TimeEndpoint();
		timeEndpoint.value = value;
		return timeEndpoint;
	}

	@Override
	public EndpointEnum getEndpointEnum() {
		return EndpointEnum.TIME;
	}

	@Override
	public Object getValue() {
		return value;
	}

	public void setValue(Date value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return DateUtil.format(value, TIME_FORMAT);
	}

	@Override
	public IEndpoint setByTarget(Object target) {
		// For a target of class Date the test passes and the value is rebuilt from its millisecond
		// time through DateUtil; for a Date subclass it fails, and the object is cast and kept as
		// is. A null target fails at getClass.
		if (target.getClass().isAssignableFrom(Date.class)) {
			Date s = (Date)target;
			value =DateUtil.getDateByCurrentTimeMillis(s.getTime());
		}else {
			value = (Date) target;
		}
		return this;
	}

}
