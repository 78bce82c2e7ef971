/*
 * Signals a malformed HTTP message as an IOException that carries an HTTP status code, 400 by
 * default.
 */
package org.xlightweb;

import java.io.IOException;
import java.util.logging.Logger;

public final class BadMessageException extends IOException {

	private static final long serialVersionUID = -8030258963989509537L;
	
	private static final Logger LOG = Logger.getLogger(BadMessageException.class.getName());
	
	private final int statusCode;
	
	
	public BadMessageException(String reason) {
		this(400, reason);
	}

	
	/**
	 * The reason text comes from HttpUtils.getReason for the given code.
	 */
	public BadMessageException(int statusCode) {
		this(statusCode, HttpUtils.getReason(statusCode));
	}
	
	
	public BadMessageException(int statusCode, String reason) {
		super(reason);
		
		this.statusCode = statusCode;
		
		// check status code
		if (statusCode < 400) {
			LOG.warning("status code should be 4xx");
		}
	}


	/**
	 * get status code
	 * 
	 * @return status code
	 */
	public int getStatus() {
		return statusCode;
	}
}
