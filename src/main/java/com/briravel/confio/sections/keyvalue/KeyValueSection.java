package com.briravel.confio.sections.keyvalue;

import com.briravel.confio.SectionId;

import java.util.Map;

/**
 * The key-value section that {@link KeyValueSectionBuilder} creates, the general section included.
 */
public class KeyValueSection extends KeyValueAbstractSection {

    public KeyValueSection(String name, SectionId id, Map<String, String> parameters) {
        super(name, id, parameters);
    }
}
