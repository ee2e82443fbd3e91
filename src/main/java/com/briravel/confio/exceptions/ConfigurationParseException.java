package com.briravel.confio.exceptions;

/**
 * Base of the checked exceptions thrown while a configuration is loaded or its parameters are read.
 * <p>
 * Subclasses shape the text that callers see by overriding {@link #createMessage(boolean)}.
 * </p>
 *
 */
public class ConfigurationParseException extends Exception {
	private static final long serialVersionUID = 7385462013365408527L;
	
	public ConfigurationParseException(String message) {
		super(message);
	}
	
	@Override
	public String getMessage() {
		return createMessage(true);
	}
	
	/**
	 * Gets the full, readable description of the error.
	 *
	 * @return the detailed error message
	 */
	public String getDetailedMessage() {
		return createMessage(false);
	}
	
	/**
	 * Builds the message text. Without a message of its own, the generic details text is given.
	 *
	 * @param brief true for the short form returned by {@link #getMessage()}
	 * @return the message text
	 */
	protected String createMessage(boolean brief) {
		String message = super.getMessage();
		return message != null ? message : "Configuration parse readable error details";
	}
}
