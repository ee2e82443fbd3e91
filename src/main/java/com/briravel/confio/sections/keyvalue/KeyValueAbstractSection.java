package com.briravel.confio.sections.keyvalue;

import com.briravel.confio.SectionId;
import com.briravel.confio.SectionType;
import com.briravel.confio.exceptions.ConfigurationParameterParseException;
import com.briravel.confio.sections.AbstractSection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the sections made of {@code key = value} parameters.
 * <p>
 * Parameters keep their file order. A missing parameter and a present but empty one ("") are
 * told apart; a whitespace-only value is not empty here.
 * </p>
 */
public abstract class KeyValueAbstractSection extends AbstractSection {

    /**
     * What the {@code getParameterOr...} methods do with a parameter whose value is empty.
     */
    public enum EmptyParameterBehaviour {
        RETURN_NULL,
        RETURN_DEFAULT_VALUE,
        THROW_EXCEPTION
    }

    protected final Map<String, String> parameters;

    protected KeyValueAbstractSection(String name, SectionId id, Map<String, String> parameters) {
        super(name, id, SectionType.KEY_VALUE);
        this.parameters = new LinkedHashMap<>(parameters);
    }

    public boolean hasParameter(String key) {
        return parameters.containsKey(key);
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public String getParameter(String key, String defaultValue) {
        return parameters.getOrDefault(key, defaultValue);
    }

    public Map<String, String> getParameters() {
        // Returns a fresh copy each call; changes to it do not affect this section.
        return new LinkedHashMap<>(parameters);
    }

    /**
     * @return the value, or null when the parameter is missing
     * @throws ConfigurationParameterParseException if the value is empty and the behaviour says so
     */
    public String getParameterOrNull(String key, String parameterName, EmptyParameterBehaviour behaviour)
            throws ConfigurationParameterParseException {
        return getParameterOrDefault(key, parameterName, null, behaviour);
    }

    /**
     * @return the value, or the default when the parameter is missing
     * @throws ConfigurationParameterParseException if the value is empty and the behaviour says so
     */
    public String getParameterOrDefault(String key, String parameterName, String defaultValue,
                                        EmptyParameterBehaviour behaviour) throws ConfigurationParameterParseException {
        String value = parameters.get(key);
        if (value == null) {
            return defaultValue;
        }
        return value.isEmpty() ? getEmptyParameter(key, parameterName, defaultValue, behaviour) : value;
    }

    /**
     * @return the value
     * @throws ConfigurationParameterParseException if the parameter is missing, or empty and the
     *         behaviour says so
     */
    public String getParameterOrThrow(String key, String parameterName, EmptyParameterBehaviour behaviour)
            throws ConfigurationParameterParseException {
        String value = parameters.get(key);
        if (value == null) {
            throw new ConfigurationParameterParseException(getName(), key, parameterName, "Parameter is missing");
        }
        return value.isEmpty() ? getEmptyParameter(key, parameterName, null, behaviour) : value;
    }

    private String getEmptyParameter(String key, String parameterName, String defaultValue,
                                     EmptyParameterBehaviour behaviour) throws ConfigurationParameterParseException {
        switch (behaviour) {
            case RETURN_NULL:
                return null;
            case RETURN_DEFAULT_VALUE:
                return defaultValue;
            default:
                throw new ConfigurationParameterParseException(getName(), key, parameterName, "Parameter is empty");
        }
    }
}
