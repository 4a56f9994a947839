/*
 * Checked exception for a Rabbit configuration that had not been set when it was needed. Because
 * it extends Exception, callers must catch or declare it, and each constructor passes its
 * arguments straight to Exception.
 */
package com.garvera.util.rabbitmq.exception;

/**
 * Exception thrown when RabbitConfiguration was not set at the time when it was
 * required
 */
public class RabbitConfigurationNotSetException extends Exception {

	private static final long serialVersionUID = 1944874880647117406L;

	public RabbitConfigurationNotSetException() {
		super();
	}

	public RabbitConfigurationNotSetException(String message) {
		super(message);
	}

	public RabbitConfigurationNotSetException(Throwable cause) {
		super(cause);
	}

	public RabbitConfigurationNotSetException(String message, Throwable cause) {
		super(message, cause);
	}

	public RabbitConfigurationNotSetException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
