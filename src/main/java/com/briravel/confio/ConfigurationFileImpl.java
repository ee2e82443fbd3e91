package com.briravel.confio;

import com.briravel.confio.sections.Section;
import com.briravel.confio.sections.keyvalue.KeyValueSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a configuration file in memory, containing sections and the "General" parameters.
 * Instances of this class should be obtained only via the ConfigurationFileLoader methods.
 */
class ConfigurationFileImpl implements ConfigurationFile, Iterable<Section> {

    /**
     * The general section holding the global parameters.
     */
    private Section generalSection;

    /**
     * A map to quickly access sections by their names.
     * Insertion order is preserved for potential processing needs.
     */
    private final Map<String, Section> sections = new LinkedHashMap<>();

    /**
     * List to maintain the order of sections.
     */
    private final List<Section> orderedSections = new ArrayList<>();

    /**
     * The content lines of the configuration file.
     */
    protected List<String> content;

    /**
     * The source of the configuration data (file or raw content).
     */
    protected ConfigurationSource source;

    /**
     * Accessible only within this package
     * @param section The section to be added.
     */
    void addSection(Section section) {
        // A repeated name replaces the earlier map entry, while the ordered list keeps both, so
        // iteration can yield more sections than getSections() holds.
        sections.put(section.getName(), section);
        orderedSections.add(section);
    }

    /**
     * Accessible only within this package
     * @param section The section to be set as the general section, containing global parameters.
     */
    void setGeneralSection(Section section) {
        this.generalSection = section;
    }

    @Override
    public Section getGeneralSection() {return generalSection;}

    @Override
    public boolean hasSection(String sectionName) {
        return sections.containsKey(sectionName);
    }

    @Override
    public Section getSection(String sectionName) {
        return sections.get(sectionName);
    }

    @Override
    public <T extends Section> T getSection(String sectionName, Class<T> clazz) {
        // Returns null both when the name is unknown and when the section is of another type;
        // callers cannot tell these apart.
        Section section = getSection(sectionName);

        // Check if the section exists and compare the type with the expected type
        if (section != null && clazz.isInstance(section)) {

            // Perform the down cast to the expected type
            return clazz.cast(section);
        }

        // Return null if either the section was not found or the type does not match
        return null;
    }

    @Override
    public Map<String, Section> getSections() {
        // A fresh copy: adding or removing entries does not change this file, but the Section
        // objects themselves are shared.
        return new LinkedHashMap<>(sections);
    }

    @Override
    public List<String> getSectionNames() {
        return new ArrayList<>(sections.keySet());
    }

    @Override
    @Deprecated // Use #getGeneralSection() instead
    public boolean hasGlobalParameter(String key) {
        // A general section that is missing or not a KeyValueSection holds no parameters.
        return generalSection instanceof KeyValueSection && ((KeyValueSection) generalSection).hasParameter(key);
    }

    @Override
    @Deprecated // Use #getGeneralSection() instead
    public String getGlobalParameter(String key) {
        return generalSection instanceof KeyValueSection ? ((KeyValueSection) generalSection).getParameter(key) : null;
    }

    @Override
    @Deprecated // Use #getGeneralSection() instead
    public String getGlobalParameter(String key, String defaultValue) {
        return generalSection instanceof KeyValueSection ? ((KeyValueSection) generalSection).getParameter(key, defaultValue) : defaultValue;
    }

    @Override
    @Deprecated // Use #getGeneralSection() instead
    public Map<String, String> getGlobalParameters() {
        return generalSection instanceof KeyValueSection ? ((KeyValueSection) generalSection).getParameters() : new LinkedHashMap<>();
    }

    public List<Section> getOrderedSections() {
        // Read-only view backed by the list, so sections added later show up in it.
        return Collections.unmodifiableList(orderedSections);
    }

    @Override
    public Iterator<Section> iterator() {
        // Iterates the backing list directly, so removal through this iterator changes the list
        // but not the name map.
        return orderedSections.iterator();
    }

}
