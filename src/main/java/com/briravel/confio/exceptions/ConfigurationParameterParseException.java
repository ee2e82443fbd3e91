/*
 * Records which parameter failed to parse: its section, key and optional display name, plus the
 * original message. The overridden createMessage(boolean) rebuilds the text from these fields on
 * each call and ignores the brief flag.
 */
package com.briravel.confio.exceptions;

/**
 * Represents a configuration parameter-specific error that occurs during resolution or validation
 * of individual parameters during the parsing process.
 *
 */
public class ConfigurationParameterParseException extends ConfigurationParseException {
	private static final long serialVersionUID = 4549236255234801478L;
	
	private String sectionName;
	private String parameterKey;
	private String parameterName;
	/**
	 * Kept so createMessage can append the caller's text after the parameter and section details.
	 */
	private String originalMessage;
	
	public ConfigurationParameterParseException(String parameterKey, String message) {
		this(parameterKey, null, message);
	}
	
	/**
	 * The section stays null, so the message carries no section clause.
	 */
	public ConfigurationParameterParseException(String parameterKey, String parameterName, String message) {
		this(null, parameterKey, parameterName, message);
	}
	
	public ConfigurationParameterParseException(String sectionName, String parameterKey, String parameterName, 
			String message) {
		super(message);
		this.sectionName = sectionName;
		this.parameterKey = parameterKey;
		this.parameterName = parameterName;
		this.originalMessage = message;
	}

	public String getSectionName() {
		return sectionName;
	}

	public String getParameterKey() {
		return parameterKey;
	}
	
	public String getParameterName() {
		return parameterName;
	}

	@Override
	protected String createMessage(boolean brief) {
		// Example: name "Port", key "db.port", section "server" and message "bad" give "Unable to
		// parse parameter Port (db.port) in section 'server': bad". A blank name falls back to the
		// quoted key alone.
		String result = "";
		if(parameterName != null && !parameterName.isBlank()) {
			result += String.format("Unable to parse parameter %s (%s)", 
					parameterName, parameterKey);
		} else {
			result += String.format("Unable to parse parameter '%s'", parameterKey);
		}
        if(sectionName != null && !sectionName.isBlank()) {
        	result += String.format(" in section '%s'", sectionName);
        }
        if (originalMessage != null && !originalMessage.isEmpty()) {
        	result += ": " + originalMessage;
        }
		return result;
	}
}
