package com.briravel.confio.sections.keyvalue;

import com.briravel.confio.exceptions.ConfigurationParameterParseException;

import java.util.UUID;

/**
 * Validation accessor for UUID parameters.
 */
public class UuidParameterAccessor {

    private final KeyValueAbstractSection section;
    private String parameterName;

    public UuidParameterAccessor(KeyValueAbstractSection section) {
        this.section = section;
    }

    /**
     * Sets the parameter name for error messages.
     */
    public UuidParameterAccessor withName(String name) {
        this.parameterName = name;
        return this;
    }

    /**
     * Gets the UUID value, returning null if not present or invalid.
     *
     * @param parameterKey the parameter key
     * @return the UUID, or null if not present or invalid
     * @throws ConfigurationParameterParseException if the parameter cannot be read
     */
    public UUID getOrNull(String parameterKey) throws ConfigurationParameterParseException {
        // A malformed value never throws here. It returns null, and only the section read can
        // throw.
        return getUuidWithValidation(parameterKey, this.parameterName, null, false);
    }

    /**
     * Gets the UUID value, returning default if not present or invalid.
     *
     * @param parameterKey the parameter key
     * @param defaultValue the default value
     * @return the UUID, or default if not present or invalid
     * @throws ConfigurationParameterParseException if the parameter cannot be read
     */
    public UUID getOrDefault(String parameterKey, UUID defaultValue) throws ConfigurationParameterParseException {
        UUID result = getUuidWithValidation(parameterKey, this.parameterName, defaultValue, true);
        return result != null ? result : defaultValue;
    }

    /**
     * Gets the UUID value, throwing exception if not present.
     *
     * @param parameterKey the parameter key
     * @return the UUID
     * @throws ConfigurationParameterParseException if missing or invalid
     */
    public UUID getOrThrow(String parameterKey) throws ConfigurationParameterParseException {
        // This reads the raw map and bypasses the section's empty-parameter handling. A missing
        // value and a blank value are reported as separate errors.
        String param = section.parameters.get(parameterKey);

        if (param == null) {
            throw new ConfigurationParameterParseException(parameterKey, this.parameterName,
                    "Parameter is missing");
        }

        if (param.isBlank()) {
            throw new ConfigurationParameterParseException(parameterKey, this.parameterName,
                    "Parameter is empty");
        }

        try {
            // The value is trimmed before parsing, and the error message shows it trimmed too.
            // UUID.fromString throws IllegalArgumentException for anything it cannot read as
            // hyphen-separated hex groups.
            return UUID.fromString(param.trim());
        } catch (IllegalArgumentException e) {
            throw new ConfigurationParameterParseException(parameterKey, this.parameterName,
                    String.format("Bad UUID value '%s': %s", param.trim(), e.getMessage()));
        }
    }

    private UUID getUuidWithValidation(String parameterKey, String parameterName,
                                       UUID defaultValue, boolean allowDefault)
            throws ConfigurationParameterParseException {
        String param;
        if (allowDefault) {
            param = section.getParameterOrDefault(parameterKey, parameterName,
                    defaultValue != null ? defaultValue.toString() : "",
                    KeyValueAbstractSection.EmptyParameterBehaviour.RETURN_DEFAULT_VALUE);
        } else {
            param = section.getParameterOrNull(parameterKey, parameterName,
                    KeyValueAbstractSection.EmptyParameterBehaviour.RETURN_NULL);
        }

        // A blank value is treated as absent and yields the default, or null on the getOrNull
        // path.
        if (param == null || param.isBlank()) {
            return defaultValue;
        }

        try {
            // The value is parsed as read, without trimming. Any parse failure falls back to
            // defaultValue in both modes.
            return UUID.fromString(param);
        } catch (IllegalArgumentException e) {
            if (allowDefault) {
                return defaultValue;
            }
            return null;
        }
    }
}
