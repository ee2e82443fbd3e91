package com.briravel.confio.sections;

import com.briravel.confio.SectionId;
import com.briravel.confio.SectionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base implementation of the {@link Section} interface.
 * <p>
 * This class provides common functionality for all section types, including
 * hierarchy management, content storage, and basic {@link Section} operations.
 * Concrete section implementations should extend this class to inherit
 * the common functionality while implementing their specific parsing and data handling.
 * </p>
 *
 */
public abstract class AbstractSection implements Section {
	
	/**
	 * Holds both the processed lines and the lines as read from the source. They are replaced by
	 * the setters below, never appended to.
	 */
	protected static class Content {
		private final List<String> contentLines = new ArrayList<>();
		private final List<String> rawLines = new ArrayList<>();
	}
	
	/**
	 * The list keeps insertion order and duplicates. The two maps index the same children by full
	 * ID and by last name part.
	 */
	static class HierarchyTree {
		private final List<Section> subsections = new ArrayList<>();
		private final Map<SectionId, Section> subsectionsById = new LinkedHashMap<>();
		private final Map<String, Section> subsectionsByName = new LinkedHashMap<>();
		private Section parent;
	}
	
	private final String name;
	private final SectionId id;
	private final SectionType type;
	
	protected final Content content = new Content();
	private final HierarchyTree hierarchy = new HierarchyTree();
	
	protected AbstractSection(String name, SectionId id, SectionType type) {
		this.name = name;
		this.id = id;
		this.type = type;
	}
	
	/**
	 * Copies the elements, so later changes to the caller's list do not reach this section. A null
	 * list throws NullPointerException.
	 */
	public void setRawLines(List<String> rawLines) {
		content.rawLines.clear();
		content.rawLines.addAll(rawLines);
	}
	
	public void setContentLines(List<String> contentLines) {
		content.contentLines.clear();
		content.contentLines.addAll(contentLines);
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * Gets the section ID for this {@link Section}.
	 *
	 * @return the section ID
	 * @see SectionId
	 */
	@Override
	public SectionId getId() {
		return id;
	}
	
	/**
	 * Gets the type of this {@link Section}.
	 *
	 * @return the section type
	 * @see SectionType
	 */
    @Override
    public SectionType getType() {
    	return type;
    }
    
	/**
	 * {@inheritDoc}
	 */
    @Override
    public boolean isRoot() {
    	return getId().isRoot();
    }
    
    /**
     * Gets the content of this section as a single string.
     * <p>
     * Returns all content lines joined with the system line separator,
     * or an empty string if there are no content lines.
     * </p>
     *
     * @return the section content as a string
     */
    @Override
    public String getContent() {
    	if(content.contentLines.isEmpty()) {
    		return "";
    	}
    	// Uses the platform line separator, so the joined text differs between operating systems.
    	return String.join(System.lineSeparator(), content.contentLines);
    }
    
    @Override
    public List<String> getContentLines() {
        // Returns a fresh copy each call; changes to it do not affect this section.
        return new ArrayList<>(content.contentLines);
    }
    
    @Override
    public List<String> getRawLines() {
        return new ArrayList<>(content.rawLines);
    }
    
    /**
     * Adds a subsection to this section.
     * <p>
     * The subsection will be added to the internal hierarchy and can be
     * accessed by its section ID or simple name.
     * </p>
     *
     * @param subsection the subsection to add
     * @throws IllegalArgumentException if the subsection is null or is not a child of this section
     */
    public void addSubsection(Section subsection) {
        if (subsection == null) {
            throw new IllegalArgumentException("Subsection cannot be null");
        }
        
        SectionId subsectionId = subsection.getId();
        // Only direct children by ID are accepted, so the name lookup below always has a part at
        // the parent's depth.
        if (!this.id.isChild(subsectionId)) {
            throw new IllegalArgumentException(
                "Subsection does not belong to this section");
        }
        
        hierarchy.subsections.add(subsection);
        hierarchy.subsectionsById.put(subsectionId, subsection);
        
        // The name key is the child's ID part right after this section's parts. Example: parent
        // "database" (1 part) and child "database.primary" give index 1, so the key is "primary".
        // Re-adding an ID replaces the map entries but appends to the list again.
        int index = id.getPartCount();
        String key = subsectionId.getPart(index);
        hierarchy.subsectionsByName.put(key, subsection);
        
        // The back-link is set only on AbstractSection children. Other Section types keep whatever
        // getParent() they implement.
        if (subsection instanceof AbstractSection) {
            ((AbstractSection) subsection).hierarchy.parent = this;
        }
    }
    
    @Override
    public List<Section> getSubsections() {
        // Read-only view, not a copy, so later additions are visible through it.
        return Collections.unmodifiableList(hierarchy.subsections);
    }
    
    /**
     * Checks if this {@link Section} has a specific subsection by ID.
     *
     * @param subsectionId the subsection ID to check
     * @return true if the subsection exists
     */
    @Override
    public boolean hasSubsection(SectionId subsectionId) {
        return subsectionId != null && hierarchy.subsectionsById.containsKey(subsectionId);
    }
    
    /**
     * Checks if this {@link Section} has a specific subsection by name.
     *
     * @param subsectionName the subsection name to check
     * @return true if the subsection exists
     */
    @Override
    public boolean hasSubsection(String subsectionName) {
        return subsectionName != null && hierarchy.subsectionsByName.containsKey(subsectionName);
    }
    
    @Override
    public Section getSubsection(SectionId subsectionId) {
        return subsectionId != null ? hierarchy.subsectionsById.get(subsectionId) : null;
    }
    
    @Override
    public Section getSubsection(String subsectionName) {
        return subsectionName != null ? hierarchy.subsectionsByName.get(subsectionName) : null;
    }
    
    @Override
    public <T extends Section> T getSubsection(String subsectionName, Class<T> clazz) {
        Section subsection = getSubsection(subsectionName);
        // A subsection of another type gives null, the same as a missing one. A null clazz throws
        // NullPointerException when the name exists.
        return (subsection != null && clazz.isInstance(subsection)) ? 
            clazz.cast(subsection) : null;
    }
    
    @Override
    public Section getParent() {
        return hierarchy.parent;
    }
}
