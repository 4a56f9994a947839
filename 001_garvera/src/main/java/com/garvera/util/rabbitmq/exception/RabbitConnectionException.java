package com.garvera.util.rabbitmq.exception;

/**
 * Exception thrown when the connection to RabbitMQ, or one of its channels, can't be used.
 */
public class RabbitConnectionException extends Exception {

	private static final long serialVersionUID = 6052815094722135617L;

	public RabbitConnectionException() {
		super();
	}

	public RabbitConnectionException(String message) {
		super(message);
	}

	public RabbitConnectionException(Throwable cause) {
		super(cause);
	}

	public RabbitConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Lets the caller turn off suppression or the writable stack trace, as the matching Exception
	 * constructor does.
	 */
	public RabbitConnectionException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
