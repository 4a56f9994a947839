/*
 * Specialises RabbitConnectionException, so a catch of the parent type also catches it. It adds no
 * state or behaviour, and each constructor passes its arguments unchanged to the parent's matching
 * constructor.
 */
package com.garvera.util.rabbitmq.exception;

public class RabbitConnectionAlreadyClosedException extends
		RabbitConnectionException {

	private static final long serialVersionUID = 8298063047846774280L;

	public RabbitConnectionAlreadyClosedException() {
		super();
	}

	public RabbitConnectionAlreadyClosedException(String message) {
		super(message);
	}

	public RabbitConnectionAlreadyClosedException(Throwable cause) {
		super(cause);
	}

	public RabbitConnectionAlreadyClosedException(String message, Throwable cause) {
		super(message, cause);
	}

	public RabbitConnectionAlreadyClosedException(String message,
			Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
