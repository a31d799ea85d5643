package com.cg.cgsw.dmp.export.dataaccess.derby;

/**
 * Signals that a property could not be parsed.
 *
 */
public class PropertyParseException extends Exception {
	/**
	 * Keeps the underlying cause attached, so it is reported along with the message.
	 */
	public PropertyParseException(String message, Throwable cause) {
		super(message,cause);
	}
}
