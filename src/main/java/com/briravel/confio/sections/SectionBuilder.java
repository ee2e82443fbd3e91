package com.briravel.confio.sections;

import com.briravel.confio.SectionId;

import java.util.List;

/**
 * Interface for building configuration sections during parsing.
 * <p>
 * Section builders accumulate lines and subsections while parsing configuration files,
 * then build a complete {@link Section} object. Each section type has its own
 * builder implementation with specific parsing logic for different data formats.
 * </p>
 * <p>
 * The builder pattern is used to construct sections incrementally during parsing,
 * supporting hierarchical structure building, content accumulation, and type-specific
 * data parsing.
 * </p>
 * 
 */
public interface SectionBuilder {
	
	/**
	 * Adds a raw line to this section being built.
	 * <p>
	 * Raw lines preserve the original formatting and comments from the source file.
	 * They are used to create sections that maintain the original text structure.
	 * </p>
	 *
	 * @param line the raw line to add, including comments and formatting
	 */
    void addRawLine(String line);
    
    /**
     * Adds a content line with its trimmed version and an optional inline comment.
     *
     * @param rawLine the original raw line
     * @param trimmed the trimmed content line
     * @param inlineComment the inline comment, if any
     */
    void addContentLine(String rawLine, String trimmed, String inlineComment);
    
    /**
     * Builds a {@link Section} from the accumulated data.
     * <p>
     * This method is called when the section is complete and should return
     * a fully constructed section object with all parsed data and subsections.
     * </p>
     *
     * @return the built {@link Section}
     */
    Section build();
    
    /**
     * Gets the name of this section.
     *
     * @return the section name, or null if not set
     */
    String getSectionName();

    /**
     * Gets the section ID for this builder.
     *
     * @return the section ID, or null if not set
     */
    SectionId getId();
    
    /**
     * Checks if the section ID represents the root section.
     *
     * @return true if this builder represents the root section, false otherwise
     */
    boolean isRoot();
    
    /**
     * Adds a subsection builder to this section.
     * <p>
     * The subsection will be added to the internal hierarchy and can be
     * accessed by its section ID or simple name during the build process.
     * </p>
     *
     * @param subsection the subsection builder to add
     * @return true if the subsection was successfully added, false otherwise
     */
    boolean addSubsection(SectionBuilder subsection);
    
    /**
     * Gets all subsection builders.
     *
     * @return an unmodifiable list of all subsection builders
     */
    List<SectionBuilder> getSubsections();
    
    /**
     * Checks if a subsection with the given ID exists.
     *
     * @param subsectionId the subsection ID to check
     * @return true if the subsection exists, false otherwise
     */
    boolean hasSubsection(SectionId subsectionId);
    
    /**
     * Checks if a subsection with the given name exists.
     *
     * @param subsectionName the subsection name to check
     * @return true if the subsection exists, false otherwise
     */
    boolean hasSubsection(String subsectionName);
    
    /**
     * Gets a subsection builder by its ID.
     *
     * @param subsectionId the subsection ID to retrieve
     * @return the subsection builder, or null if not found
     */
    SectionBuilder getSubsection(SectionId subsectionId);
    
    /**
     * Gets a subsection builder by its name.
     *
     * @param subsectionName the subsection name to retrieve
     * @return the subsection builder, or null if not found
     */
    SectionBuilder getSubsection(String subsectionName);
    
    /**
     * Sets the parent section builder.
     *
     * @param parent the parent section builder
     */
    void setParent(SectionBuilder parent);
    
    /**
     * Gets the parent section builder.
     *
     * @return the parent section builder, or null if this is the root
     */
    SectionBuilder getParent();
}
