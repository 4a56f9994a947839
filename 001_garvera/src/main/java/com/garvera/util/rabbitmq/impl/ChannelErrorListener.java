/*
 * ShutdownListener that logs each shutdown at error level once it is registered on a channel.
 */
package com.garvera.util.rabbitmq.impl;

import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import org.apache.log4j.Logger;

/**
 * Error listener for channels
 */
public class ChannelErrorListener implements ShutdownListener {

	private static Logger LOGGER = Logger.getLogger(ChannelErrorListener.class);
	
	@Override
	public void shutdownCompleted(ShutdownSignalException sse) {
		// Logs the signal's message together with its cause, which may be null.
		LOGGER.error(sse.getMessage(),sse.getCause());
	}

}
