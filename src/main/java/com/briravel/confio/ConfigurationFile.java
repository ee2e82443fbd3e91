package com.briravel.confio;

import com.briravel.confio.sections.Section;

import java.util.List;
import java.util.Map;

/**
 * Public interface for accessing configuration data from files.
 * This interface is immutable - no setters, only getters for data access.
 */
public interface ConfigurationFile {

    /**
     * Checks if a section with the given name exists.
     *
     * @param sectionName the name of the section to look for
     * @return true if the section exists, false otherwise
     */
    boolean hasSection(String sectionName);

    /**
     * Retrieves a section by name.
     * Use {@link #getSection(String, Class)} for type-safe access.
     *
     * @param sectionName the name of the section to retrieve
     * @return the section if found, null otherwise
     */
    Section getSection(String sectionName);

    /**
     * Retrieves a section by name with type safety.
     *
     * @param sectionName the name of the section to retrieve
     * @param sectionClass the expected class of the section
     * @param <T> the type of the section
     * @return the section if found and matches the expected type, null otherwise
     */
    <T extends Section> T getSection(String sectionName, Class<T> sectionClass);

    /**
     * Gets all sections in the configuration file.
     * Returned as {@link java.util.LinkedHashMap} to preserve insertion order.
     * Use with caution if you don't want to edit the configuration file content.
     *
     * @return A {@link java.util.LinkedHashMap} containing all sections with their names as keys
     */
    Map<String, Section> getSections();

    /**
     * Gets the names of all sections in the configuration file.
     *
     * @return A List containing all section names
     */
    List<String> getSectionNames();

    /**
     * Gets the general section that contains global parameters.
     *
     * @return The general section if present, null otherwise
     */
    Section getGeneralSection();

    /**
     * Checks if the configuration file contains the given global (outside-section) parameter.
     *
     * @param key The key of the parameter to look for
     * @return true if the key is found, false otherwise
     */
    boolean hasGlobalParameter(String key);

    /**
     * Gets a global parameter value by its key.
     * If the key is not present, null is returned.
     *
     * @param key The key of the parameter to look for
     * @return The value of the global parameter if found, null otherwise
     */
    String getGlobalParameter(String key);

    /**
     * Gets a global parameter value by its key, with a default value.
     * If the key is not present, the default value is returned.
     *
     * @param key The key of the parameter to look for
     * @param defaultValue The default value to return if the key is not found
     * @return The value of the global parameter if found, or the default value otherwise
     */
    String getGlobalParameter(String key, String defaultValue);

    /**
     * Gets all global parameters (outside any section).
     * This is equivalent to the key-value pairs in the general section.
     *
     * @return A map containing all global parameters
     */
    Map<String, String> getGlobalParameters();
}
