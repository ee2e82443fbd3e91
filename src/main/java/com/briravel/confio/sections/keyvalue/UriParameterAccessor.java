package com.briravel.confio.sections.keyvalue;

import com.briravel.confio.exceptions.ConfigurationParameterParseException;

import java.net.URI;

/**
 * Validation accessor for URI parameters.
 * <p>
 * Supports validation of:
 * <ul>
 *   <li>Valid URI syntax</li>
 *   <li>Required scheme (http, https, etc.)</li>
 *   <li>Absolute vs relative URIs</li>
 * </ul>
 * </p>
 */
public class UriParameterAccessor {

    private final KeyValueAbstractSection section;
    private String parameterName;
    private String requiredScheme;
    /**
     * requireAbsolute and requireRelative exclude each other. Each setter clears the other flag,
     * so the last call wins.
     */
    private boolean requireAbsolute = false;
    private boolean requireRelative = false;

    public UriParameterAccessor(KeyValueAbstractSection section) {
        this.section = section;
    }

    /**
     * Sets the parameter name for error messages.
     */
    public UriParameterAccessor withName(String name) {
        this.parameterName = name;
        return this;
    }

    /**
     * Requires a specific URI scheme (e.g., "http", "https", "sip").
     */
    public UriParameterAccessor withScheme(String scheme) {
        this.requiredScheme = scheme;
        return this;
    }

    /**
     * Requires the URI to be absolute (have a scheme).
     */
    public UriParameterAccessor requireAbsolute() {
        this.requireAbsolute = true;
        this.requireRelative = false;
        return this;
    }

    /**
     * Requires the URI to be relative (no scheme).
     */
    public UriParameterAccessor requireRelative() {
        this.requireRelative = true;
        this.requireAbsolute = false;
        return this;
    }

    /**
     * Gets the URI value, returning null if not present or invalid.
     *
     * @param parameterKey the parameter key
     * @return the URI, or null if not present or invalid
     * @throws ConfigurationParameterParseException if the parameter cannot be read
     */
    public URI getOrNull(String parameterKey) throws ConfigurationParameterParseException {
        // Unlike the String accessor, this never throws for a bad value. A parse failure or a
        // failed check returns null, and only the section read can throw.
        return getUriWithValidation(parameterKey, this.parameterName, null, false);
    }

    /**
     * Gets the URI value, returning default if not present or invalid.
     *
     * @param parameterKey the parameter key
     * @param defaultValue the default value
     * @return the URI, or default if not present or invalid
     * @throws ConfigurationParameterParseException if the parameter cannot be read
     */
    public URI getOrDefault(String parameterKey, URI defaultValue) throws ConfigurationParameterParseException {
        URI result = getUriWithValidation(parameterKey, this.parameterName, defaultValue, true);
        return result != null ? result : defaultValue;
    }

    /**
     * Gets the URI value, throwing exception if not present.
     *
     * @param parameterKey the parameter key
     * @return the URI
     * @throws ConfigurationParameterParseException if missing or invalid
     */
    public URI getOrThrow(String parameterKey) throws ConfigurationParameterParseException {
        // A blank value is rejected just below, so whitespace-only input is reported as "Parameter
        // is empty".
        String param = section.getParameterOrThrow(parameterKey, this.parameterName,
                KeyValueAbstractSection.EmptyParameterBehaviour.THROW_EXCEPTION);

        if (param == null || param.isBlank()) {
            throw new ConfigurationParameterParseException(parameterKey, this.parameterName,
                    "Parameter is empty");
        }

        URI result;
        try {
            result = URI.create(param);
        } catch (IllegalArgumentException e) {
            throw new ConfigurationParameterParseException(parameterKey, this.parameterName,
                    String.format("Bad URI value '%s': %s", param, e.getMessage()));
        }

        // Validate scheme
        if (requiredScheme != null) {
            String actualScheme = result.getScheme();
            // getScheme returns null for a relative value such as "/path". A required scheme
            // therefore also rejects relative URIs.
            if (actualScheme == null || !actualScheme.equalsIgnoreCase(requiredScheme)) {
                throw new ConfigurationParameterParseException(parameterKey, this.parameterName,
                        String.format("URI scheme '%s' does not match required scheme '%s'",
                                actualScheme, requiredScheme));
            }
        }

        // Validate absolute/relative
        if (requireAbsolute && !result.isAbsolute()) {
            throw new ConfigurationParameterParseException(parameterKey, this.parameterName,
                    "URI must be absolute (have a scheme)");
        }
        if (requireRelative && result.isAbsolute()) {
            throw new ConfigurationParameterParseException(parameterKey, this.parameterName,
                    "URI must be relative (no scheme)");
        }

        return result;
    }

    private URI getUriWithValidation(String parameterKey, String parameterName,
                                     URI defaultValue, boolean allowDefault)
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

        // A blank value is treated the same as an absent one.
        if (param == null || param.isBlank()) {
            return defaultValue;
        }

        URI result;
        try {
            result = URI.create(param);
        } catch (IllegalArgumentException e) {
            // In both modes an unparsable value yields defaultValue, and that default is null on
            // the getOrNull path.
            if (allowDefault) {
                return defaultValue;
            }
            return null;
        }

        // Validate scheme
        if (requiredScheme != null) {
            String actualScheme = result.getScheme();
            if (actualScheme == null || !actualScheme.equalsIgnoreCase(requiredScheme)) {
                if (allowDefault) {
                    return defaultValue;
                }
                return null;
            }
        }

        // Validate absolute/relative
        if (requireAbsolute && !result.isAbsolute()) {
            if (allowDefault) {
                return defaultValue;
            }
            return null;
        }
        if (requireRelative && result.isAbsolute()) {
            if (allowDefault) {
                return defaultValue;
            }
            return null;
        }

        return result;
    }
}
