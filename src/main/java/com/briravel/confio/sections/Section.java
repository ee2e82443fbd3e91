package com.briravel.confio.sections;

import com.briravel.confio.SectionId;
import com.briravel.confio.SectionType;

import java.util.List;

/**
 * Interface representing a configuration section in the Confio configuration parser.
 * <p>
 * A section can be either a root section (first without a section name) or a named section
 * that contains configuration data. Sections can have hierarchical relationships with
 * subsections using dot notation (e.g., {@code [database.primary]}).
 * </p>
 * <p>
 * Each section contains content lines (formatted data), raw lines (original text),
 * and a map of subsections for hierarchical organization.
 */
public interface Section {
    
	/**
	 * The name is stored as given at creation. Lookups by subsection name in AbstractSection use
	 * the last ID part at the parent's depth, not this value.
	 */
	String getName();
	
	/**
     * Gets the section ID for this {@link Section}.
     *
     * @return the {@link SectionId}
     */
    SectionId getId();

    /**
     * Gets the type of this {@link Section}.
     *
     * @return the {@link SectionType} indicating the implementation type
     */
    SectionType getType();
    
    /**
     * Checks if this {@link Section} is the root section.
     *
     * @return true if this is the root section (first without a section name), false otherwise
     */
    boolean isRoot();

    /**
     * Gets the formatted content of this {@link Section} as a single string.
     * <p>
     * The content includes all key-value pairs, arrays, and duplicate keys
     * in a processed format, separated by newline characters.
     * </p>
     *
     * @return the formatted section content
     */
    String getContent();
    
    /**
     * Gets the formatted content lines of this {@link Section} as a list.
     * <p>
     * Each line represents a parsed configuration entry with formatted values.
     * </p>
     *
     * @return the list of content lines
     */
    List<String> getContentLines();
    
    /**
     * Gets the original raw lines from the source configuration file.
     * <p>
     * Raw lines preserve the original formatting, comments, and structure
     * as they appeared in the source file.
     * </p>
     *
     * @return the list of raw lines
     */
    List<String> getRawLines();
    
    /**
     * Gets all subsections as a list.
     *
     * @return an unmodifiable list of all subsections
     */
    List<Section> getSubsections();
    
    /**
     * Checks if this {@link Section} has a specific subsection by ID.
     *
     * @param subsectionId the subsection ID to check
     * @return true if the subsection exists
     */
    boolean hasSubsection(SectionId subsectionId);
    
    /**
     * Checks if this {@link Section} has a specific subsection by name.
     *
     * @param subsectionName the subsection name to check
     * @return true if the subsection exists
     */
    boolean hasSubsection(String subsectionName);
    
    /**
     * Gets a subsection by its section ID.
     *
     * @param subsectionId the subsection ID to retrieve
     * @return the subsection, or null if not found
     */
    Section getSubsection(SectionId subsectionId);
    
    /**
     * Gets a subsection by its name.
     *
     * @param subsectionName the subsection name to retrieve
     * @return the subsection, or null if not found
     */
    Section getSubsection(String subsectionName);
    
    /**
     * Gets a subsection by its name with type casting.
     *
     * @param subsectionName the subsection name to retrieve
     * @param clazz the expected class type of the subsection
     * @param <T> the type of section to return
     * @return the subsection cast to the specified type, or null if not found
     */
    <T extends Section> T getSubsection(String subsectionName, Class<T> clazz);
    
    /**
     * Gets the parent section of this {@link Section}.
     *
     * @return the parent section, or null if this is the root section
     */
    Section getParent();

}
