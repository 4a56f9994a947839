/*
 * Another RabbitConnectionException subtype that adds nothing but its own type, so callers can
 * catch it on its own or through the parent type. Its five constructors only forward to the
 * parent's matching ones.
 */
package com.garvera.util.rabbitmq.exception;

public class RabbitConnectionChannelAlreadyClosedException extends
		RabbitConnectionException {

	private static final long serialVersionUID = -3149927628504565967L;

	public RabbitConnectionChannelAlreadyClosedException() {
		super();
	}

	public RabbitConnectionChannelAlreadyClosedException(String message,
			Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public RabbitConnectionChannelAlreadyClosedException(String message,
			Throwable cause) {
		super(message, cause);
	}

	public RabbitConnectionChannelAlreadyClosedException(String message) {
		super(message);
	}

	public RabbitConnectionChannelAlreadyClosedException(Throwable cause) {
		super(cause);
	}

}
