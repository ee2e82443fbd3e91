package com.briravel.confio.sections.keyvalue;

import com.briravel.confio.exceptions.ConfigurationParameterParseException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Validation accessor for String parameters.
 * <p>
 * Supports validation of:
 * <ul>
 *   <li>Length (minimum and maximum)</li>
 *   <li>Pattern matching (regex)</li>
 *   <li>Allowed values (whitelist)</li>
 *   <li>Empty/blank checks</li>
 *   <li>Whitespace trimming</li>
 * </ul>
 * </p>
 */
public class StringParameterAccessor {

    /**
     * All configuration lives in mutable fields and is read on every get, so one instance should
     * be fully configured before its first get.
     */
    private final KeyValueAbstractSection section;
    private String parameterName;
    /**
     * Any negative length bound disables that check, because the checks below test for a value of
     * zero or more.
     */
    private int minLength = -1;
    private int maxLength = -1;
    private String pattern;
    /**
     * A null set means no whitelist. Matching is exact and case-sensitive, and it applies to the
     * trimmed value when trim is set.
     */
    private Set<String> allowedValues;
    private boolean notBlank = false;
    private boolean notEmpty = false;
    private boolean trim = false;

    public StringParameterAccessor(KeyValueAbstractSection section) {
        this.section = section;
    }

    /**
     * Sets the parameter name for error messages.
     */
    public StringParameterAccessor withName(String name) {
        this.parameterName = name;
        return this;
    }

    /**
     * Sets the minimum string length.
     */
    public StringParameterAccessor withMinLength(int minLength) {
        this.minLength = minLength;
        return this;
    }

    /**
     * Sets the maximum string length.
     */
    public StringParameterAccessor withMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    /**
     * Sets both minimum and maximum length constraints.
     */
    public StringParameterAccessor withLengthRange(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
        return this;
    }

    /**
     * Sets a regex pattern that the string must match.
     * Uses String.matches() which requires the entire string to match the pattern.
     */
    public StringParameterAccessor withPattern(String pattern) {
        // The regex is not compiled here. A malformed pattern first fails on a get, as a
        // PatternSyntaxException from String.matches.
        this.pattern = pattern;
        return this;
    }

    /**
     * Sets the allowed values (whitelist).
     */
    public StringParameterAccessor withAllowedValues(String... values) {
        if (values != null && values.length > 0) {
            // A null or empty argument leaves any earlier whitelist in place. A non-empty argument
            // replaces it, and duplicate values collapse into one entry.
            this.allowedValues = new HashSet<>(Arrays.asList(values));
        }
        return this;
    }

    /**
     * Requires the parameter to not be blank (empty or whitespace-only).
     */
    public StringParameterAccessor notBlank() {
        // A blank check also rejects the empty string. If notEmpty is also set, the empty check
        // runs first, so an empty value reports "cannot be empty".
        this.notBlank = true;
        return this;
    }

    /**
     * Requires the parameter to not be empty.
     */
    public StringParameterAccessor notEmpty() {
        this.notEmpty = true;
        return this;
    }

    /**
     * Trims whitespace from the string before validation.
     */
    public StringParameterAccessor trim() {
        // Trimming happens before every check, and the trimmed string is what gets returned.
        this.trim = true;
        return this;
    }

    /**
     * Gets the string value, returning null if not present.
     *
     * @param parameterKey the parameter key
     * @return the string value, or null if not present
     * @throws ConfigurationParameterParseException if validation fails
     */
    public String getOrNull(String parameterKey) throws ConfigurationParameterParseException {
        // With allowDefault false, any failed check throws. Only a value the section reports as
        // absent comes back as null.
        return getStringWithValidation(parameterKey, this.parameterName, null, false);
    }

    /**
     * Gets the string value, returning default if not present or invalid.
     *
     * @param parameterKey the parameter key
     * @param defaultValue the default value
     * @return the string value, or default if not present or invalid
     * @throws ConfigurationParameterParseException if the parameter cannot be read
     */
    public String getOrDefault(String parameterKey, String defaultValue) throws ConfigurationParameterParseException {
        // Every failed check returns defaultValue instead of throwing, so only a failed section
        // read can throw here.
        String result = getStringWithValidation(parameterKey, this.parameterName, defaultValue, true);
        return result != null ? result : defaultValue;
    }

    /**
     * Gets the string value, throwing exception if not present.
     *
     * @param parameterKey the parameter key
     * @return the string value
     * @throws ConfigurationParameterParseException if missing or invalid
     */
    public String getOrThrow(String parameterKey) throws ConfigurationParameterParseException {
        // This reads the raw map directly and bypasses the section's empty-parameter handling. An
        // empty string therefore reaches the checks below and is rejected only by notEmpty,
        // notBlank or a positive minimum.
        String param = section.parameters.get(parameterKey);

        if (param == null) {
            throw new ConfigurationParameterParseException(parameterKey, this.parameterName,
                    "Parameter is missing");
        }

        if (trim) {
            param = param.trim();
        }

        // Check empty/blank
        if (notEmpty && param.isEmpty()) {
            throw new ConfigurationParameterParseException(parameterKey, this.parameterName,
                    "Parameter cannot be empty");
        }
        if (notBlank && param.isBlank()) {
            throw new ConfigurationParameterParseException(parameterKey, this.parameterName,
                    "Parameter cannot be blank");
        }

        // Check length
        int length = param.length();
        // Checks run in a fixed order, and the first one that fails picks the message. The length
        // is counted after trimming: with trim on and a minimum of 3, "  ab " has length 2 and
        // fails.
        if (minLength >= 0 && length < minLength) {
            throw new ConfigurationParameterParseException(parameterKey, this.parameterName,
                    String.format("String length %d is less than minimum %d", length, minLength));
        }
        if (maxLength >= 0 && length > maxLength) {
            throw new ConfigurationParameterParseException(parameterKey, this.parameterName,
                    String.format("String length %d exceeds maximum %d", length, maxLength));
        }

        // Check pattern
        if (pattern != null && !param.matches(pattern)) {
            throw new ConfigurationParameterParseException(parameterKey, this.parameterName,
                    String.format("String '%s' does not match required pattern", param));
        }

        // Check allowed values
        if (allowedValues != null && !allowedValues.contains(param)) {
            throw new ConfigurationParameterParseException(parameterKey, this.parameterName,
                    String.format("String '%s' is not in allowed values: %s", param, allowedValues));
        }

        return param;
    }

    /**
     * This is shared by getOrNull and getOrDefault, and it runs the same checks in the same order
     * as getOrThrow. allowDefault decides whether a failure returns defaultValue or throws.
     */
    private String getStringWithValidation(String parameterKey, String parameterName,
                                           String defaultValue, boolean allowDefault)
            throws ConfigurationParameterParseException {
        // Get raw parameter value
        String param;
        if (allowDefault) {
            param = section.getParameterOrDefault(parameterKey, parameterName, defaultValue,
                    KeyValueAbstractSection.EmptyParameterBehaviour.RETURN_DEFAULT_VALUE);
        } else {
            param = section.getParameterOrNull(parameterKey, parameterName,
                    KeyValueAbstractSection.EmptyParameterBehaviour.RETURN_NULL);
        }

        if (param == null) {
            return defaultValue;
        }

        if (trim) {
            param = param.trim();
        }

        // Check empty/blank
        if (notEmpty && param.isEmpty()) {
            if (allowDefault) {
                return defaultValue;
            }
            throw new ConfigurationParameterParseException(parameterKey, parameterName,
                    "Parameter cannot be empty");
        }
        if (notBlank && param.isBlank()) {
            if (allowDefault) {
                return defaultValue;
            }
            throw new ConfigurationParameterParseException(parameterKey, parameterName,
                    "Parameter cannot be blank");
        }

        // Check length
        int length = param.length();
        if (minLength >= 0 && length < minLength) {
            if (allowDefault) {
                return defaultValue;
            }
            throw new ConfigurationParameterParseException(parameterKey, parameterName,
                    String.format("String length %d is less than minimum %d", length, minLength));
        }
        if (maxLength >= 0 && length > maxLength) {
            if (allowDefault) {
                return defaultValue;
            }
            throw new ConfigurationParameterParseException(parameterKey, parameterName,
                    String.format("String length %d exceeds maximum %d", length, maxLength));
        }

        // Check pattern
        if (pattern != null && !param.matches(pattern)) {
            if (allowDefault) {
                return defaultValue;
            }
            throw new ConfigurationParameterParseException(parameterKey, parameterName,
                    String.format("String '%s' does not match required pattern", param));
        }

        // Check allowed values
        if (allowedValues != null && !allowedValues.contains(param)) {
            if (allowDefault) {
                return defaultValue;
            }
            throw new ConfigurationParameterParseException(parameterKey, parameterName,
                    String.format("String '%s' is not in allowed values: %s", param, allowedValues));
        }

        return param;
    }
}
