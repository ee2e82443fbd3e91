package com.briravel.confio.exceptions;

import java.io.File;
import java.nio.file.Path;

/**
 * Exception thrown when a configuration file cannot be loaded or parsed.
 * Contains information about the file that failed to load and the underlying error.
 * <p>
 * This exception provides both the detailed parse exception and the file information
 * that caused the loading error.
 * </p>
 *
 */
public class ConfigurationLoadException extends ConfigurationParseException {
    
    /**
     * Serialized field layout is tied to this value; change it when the fields change
     * incompatibly.
     */
    private static final long serialVersionUID = 2252618228625210136L;
    
    /**
     * Kept apart from the superclass message so createMessage() can rebuild the text with file
     * details on every call.
     */
    protected String message;
    protected String filename;
    protected String filepath;
    protected Throwable exception;
    
    public ConfigurationLoadException(Throwable exception) {
    	this(exception.getMessage(), null, exception);
    }
    
    public ConfigurationLoadException(Throwable exception, String filename) {
    	this(exception.getMessage(), filename, exception);
    }
    
    public ConfigurationLoadException(String message) {
        this(message, null);
    }
    
    public ConfigurationLoadException(String message, String filename) {
        this(message, filename, null);
    }
    
    public ConfigurationLoadException(String message, String filename, Throwable exception) {
        super(message);
        // super(message) has to run first, so this check comes after it. A cause may have no
        // message; createMessage() then uses a generic text.
        if(message == null && exception == null) {
        	throw new IllegalArgumentException("Message cannot be null");
        }
        this.message = message;
        this.filename = filename;
        this.exception = exception;
    }
    
    /**
     * Copy constructor that creates a copy of another ConfigurationLoadException.
     * <p>
     * This constructor creates a new instance with the same message, filename, filepath,
     * and exception information as the source exception.
     * </p>
     *
     * @param other the ConfigurationLoadException to copy
     */
    public ConfigurationLoadException(ConfigurationLoadException other) {
        // Copies the stored fields rather than getMessage(), so the file prefix is not wrapped
        // around the message a second time. The cause reference is shared, not copied.
        super(other.message);
        this.message = other.message;
        this.filename = other.filename;
        this.filepath = other.filepath;
        this.exception = other.exception;
    }
    
    public ConfigurationLoadException(ConfigurationParseException parseException, String filename) {
    	this(parseException.getDetailedMessage(), filename, parseException);
    }
    
    public ConfigurationLoadException(ConfigurationParseException parseException, Path filePath) {
        // A null path leaves the filename null, and the message then omits file details.
        this(parseException.getDetailedMessage(), filePath != null ? filePath.toString() : null, parseException);
    }
    
    public ConfigurationLoadException(Path filePath) {
        this("Configuration file does not exist or cannot be accessed", 
        		   filePath != null ? filePath.toString() : null);
	}

	/**
	 * Sets both the short name and the absolute path. A null file throws NullPointerException.
	 * Returns this so calls can be chained onto a throw.
	 */
	public ConfigurationLoadException setFile(File file) {
		setFileName(file.getName());
		setFilePath(file.getAbsolutePath());
		return this;
	}
	
	public ConfigurationLoadException setFileName(String filename) {
		this.filename = filename;
		return this;
	}
	
	public ConfigurationLoadException setFilePath(String filepath) {
		this.filepath = filepath;
		return this;
	}
	
	public ConfigurationLoadException setException(Throwable exception) {
		this.exception = exception;
		return this;
	}

	public String getFilename() {
        return filename;
    }
    
    /**
     * Gets the full file path of the file that failed to load.
     *
     * @return the full file path, or null if not available
     */
    public String getFilepath() {
        return filepath;
    }

    public Throwable getException() {
        return exception;
    }
    
    /**
     * Gets the initial exception that caused the failure, if any.
     *
     * @return the initial exception, or null if not available
     */
    public Throwable getInitialException() {
        return exception;
    }
    
    /**
     * Checks if this exception contains underlying parse details.
     *
     * @return true if parse details are available
     */
    public boolean hasParseException() {
        // False when there is no cause, because instanceof is false for null.
        return exception instanceof ConfigurationParseException;
    }
    
    /**
     * Gets the underlying parse exception if available.
     *
     * @return the parse exception, or null if not available
     */
    public ConfigurationParseException getParseException() {
        return hasParseException() ? (ConfigurationParseException) exception : null;
    }
    
    /**
     * Checks if this exception is related to file access (file not found, etc.).
     *
     * @return true if this is a file access error
     */
    public boolean isFileAccessError() {
        // Any cause that is not a parse error counts as an access error. With no cause, this
        // returns false.
        return exception != null && 
               !(exception instanceof ConfigurationParseException);
    }
    
    /**
     * Built on each call, so setFile/setFileName after construction still show up in the message.
     */
    @Override
    public String getMessage() {
        return createMessage();
    }
    
    @Override
    public String getDetailedMessage() {
        return createMessage();
    }
    
    /**
     * Creates a detailed message including file information and underlying error details.
     *
     * @return detailed error message
     */
    protected String createMessage() {
        String baseMessage = this.message;
        
        // Enhance with underlying exception details if available
        if (exception instanceof ConfigurationParseException) {
            ConfigurationParseException parseException = (ConfigurationParseException) exception;
            String parseDetails = parseException.getDetailedMessage();
            if (parseDetails != null && !parseDetails.isEmpty() && 
                !parseDetails.equals("Configuration parse readable error details")) {
                baseMessage = parseDetails;
            }
        }
        
        if (baseMessage == null) {
            baseMessage = "Error occurred while loading configuration";
        }
        
        if (filename == null && filepath == null) {
            return String.format("Error occurred while loading configuration: %s", baseMessage);
        }
        
        // The full path is preferred over the bare name when both are set.
        String fileDetails = filepath != null ? filepath : filename;
        if (fileDetails == null) {
            return String.format("Error occurred while loading configuration: %s", baseMessage);
        }
        
        // Example: path "/etc/app.conf" and message "x" gives "Error occurred while loading
        // configuration file '/etc/app.conf': x".
        return String.format("Error occurred while loading configuration file '%s': %s", 
                           fileDetails, baseMessage);
    }
}
