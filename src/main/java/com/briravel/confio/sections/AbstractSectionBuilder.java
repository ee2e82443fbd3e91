package com.briravel.confio.sections;

import com.briravel.confio.SectionId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base implementation of the {@link SectionBuilder} interface.
 * <p>
 * This class provides common functionality for all section builders, including
 * content management, subsection handling, and hierarchy building.
 * Concrete builder implementations should extend this class to inherit
 * the common functionality while implementing their specific data parsing logic.
 * </p>
 *
 */
public abstract class AbstractSectionBuilder implements SectionBuilder {
	
	protected final String name;
    protected final SectionId id;
    
    protected final List<String> contentLines = new ArrayList<>();
    protected final List<String> rawLines = new ArrayList<>();
    protected final List<SectionBuilder> subsections = new ArrayList<>();
    
    protected final Map<SectionId, SectionBuilder> subsectionsById = new LinkedHashMap<>();
    protected final Map<String, SectionBuilder> subsectionsByName = new LinkedHashMap<>();
    
    protected SectionBuilder parent;
    
    /**
     * Constructs a new abstract section builder with the specified section name.
     * <p>
     * An empty name yields the root section ID; otherwise the section ID is
     * generated from the name using {@link SectionId#fromString(String)}.
     * </p>
     *
     * @param name the name of the section to build
     */
    protected AbstractSectionBuilder(String name) {
    	this.name = name;
        // A null name throws NullPointerException. An empty name means the root.
        this.id = name.isEmpty() ? SectionId.createRoot() : SectionId.fromString(name);
    }
    
    /**
     * Adds a raw line to this section.
     * <p>
     * Raw lines preserve the original formatting and comments from the source file.
     * They are added to the builder's raw lines collection and can be used
     * for creating sections that maintain the original text structure.
     * </p>
     *
     * @param line the raw line to add, including comments and formatting
     */
    @Override
    public void addRawLine(String line) {
        rawLines.add(line);
    }
    
    /**
     * Gets the name of the section being built.
     *
     * @return the section name
     */
    @Override
    public String getSectionName() {
    	return name;
    }
    
    /**
     * Checks if the section ID represents the root section.
     *
     * @return true if this builder represents the root section, false otherwise
     */
    @Override
    public boolean isRoot() {
    	return getId().isRoot();
    }
    
    /**
     * Validates that a key is valid according to the key-value syntax rules.
     *
     * @param key the key to validate
     * @return true if the key is valid, false otherwise
     */
    protected boolean isValidKey(String key) {
        // Accepts only letters, digits, '_' and '.'. Null, empty strings and anything with spaces
        // or '-' are rejected.
        if (key == null || key.isEmpty()) {
            return false;
        }
        
        for (char c : key.toCharArray()) {
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
                return false;
            }
        }
        
        return true;
    }
    
    /**
	 * {@inheritDoc}
	 */
    @Override
    public void addContentLine(String rawLine, String trimmed, String comment) {
        // Also records the raw line, so callers must not call addRawLine for the same line or it
        // appears twice.
        rawLines.add(rawLine);
        contentLines.add(trimmed);
    }
    
    @Override
    public List<SectionBuilder> getSubsections() {
    	return Collections.unmodifiableList(subsections);
    }

    @Override
    public boolean hasSubsection(SectionId subsectionId) {
    	return subsectionId != null && subsectionsById.containsKey(subsectionId);
    }
    
    @Override
    public boolean hasSubsection(String subsectionName) {
    	return subsectionName != null && subsectionsByName.containsKey(subsectionName);
    }
    
    @Override
    public SectionBuilder getSubsection(SectionId subsectionId) {
    	return subsectionId != null ? subsectionsById.get(subsectionId) : null;
    }
    
    @Override
    public SectionBuilder getSubsection(String subsectionName) {
    	return subsectionName != null ? subsectionsByName.get(subsectionName) : null;
    }
    
    @Override
    public SectionId getId() {
    	return id;
    }

    @Override
    public SectionBuilder getParent() {
        return parent;
    }
    
    @Override
    public void setParent(SectionBuilder parent) {
        this.parent = parent;
    }
    
    @Override
    public boolean addSubsection(SectionBuilder subsection) {
        if (subsection == null) {
            return false;
        }
        
        SectionId subsectionId = subsection.getId();
        // Unlike AbstractSection.addSubsection, a null or non-child subsection is reported by
        // returning false, not by throwing.
        if (!this.id.isChild(subsectionId)) {
            return false;
        }
        
        subsections.add(subsection);
        subsectionsById.put(subsectionId, subsection);
        
        // Same key rule as in AbstractSection: the child's ID part at this builder's depth. For
        // "database" and "database.primary" the key is "primary".
        int index = id.getPartCount();
        String key = subsectionId.getPart(index);
        subsectionsByName.put(key, subsection);
        
        // The parent link is set only after the child is indexed, and only on successful adds.
        subsection.setParent(this);
        
        return true;
    }
    
    @Override
    public Section build() {
    	// The parent section is created before its children so each built child can be linked to
    	// it. Children are built recursively in the order they were added.
    	Section section = createSection();
    	
    	for(SectionBuilder subsectionBuilder : subsections) {
    		Section subsection = subsectionBuilder.build();
    		if(section instanceof AbstractSection) {
    			((AbstractSection) section).addSubsection(subsection);
    		}
    	}
    	
    	return section;
    }
    
    /**
     * Abstract method to be implemented by subclasses to create specific {@link Section} instances.
     * <p>
     * This method should be called when the section is being built and should
     * return the appropriate {@link Section} type based on the builder implementation.
     * </p>
     *
     * @return a new {@link Section} instance with the accumulated data
     */
    protected abstract Section createSection();
    
	@Override
    public String toString() {
        return String.format("AbstractSectionBuilder{name='%s', id=%s, subsections=%d, rawLines=%d}",
            name, id, subsections.size(), rawLines.size());
    }
}
