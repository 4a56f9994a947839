package com.garvera.config;

import java.io.IOException;
import java.io.InputStream;

/**
 * The settings of the RabbitMQ broker; HTTPController listens on its port.
 */
public class RabbitConfiguration extends AbstractConfiguration {

	// Creation of the Serial unique identifier
	private static final long serialVersionUID = -1739581256213804917L;

	/**
	 * These defaults apply unless a line of the settings stream names the field, e.g. host=localhost.
	 */
	private String user = "guest";
	private String password = "guest";
	private String virtualHost = "/";
	private String host = "localhost";
	/**
	 * 5672 is the standard AMQP port without TLS.
	 */
	private int port = 5672;

	/**
	 * Reads the settings over the defaults.
	 */
	public RabbitConfiguration(InputStream stream) throws IOException {
		// Field initializers run before this line, so the defaults are already set and the stream
		// replaces only the keys it names.
		overrideDefaults(stream);
	}

	/**
	 * Empty because every default is set by the field initializers.
	 */
	@Override
	protected void initialize() {
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getVirtualHost() {
		return virtualHost;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
