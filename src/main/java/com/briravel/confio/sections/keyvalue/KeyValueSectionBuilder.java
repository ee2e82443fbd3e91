package com.briravel.confio.sections.keyvalue;

import com.briravel.confio.SectionType;
import com.briravel.confio.sections.AbstractSection;
import com.briravel.confio.sections.AbstractSectionBuilder;
import com.briravel.confio.sections.Section;
import com.briravel.confio.sections.text.TextSection;
import com.briravel.confio.utils.Quotes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The default section builder. Lines of the form {@code key = value} become parameters; every
 * line is also kept as a content line. A section with content lines and no parameter is built as
 * a {@link TextSection}.
 */
public class KeyValueSectionBuilder extends AbstractSectionBuilder {

    /**
     * Parameters in file order. A repeated key keeps its first position and its last value.
     */
    protected final Map<String, String> parameters = new LinkedHashMap<>();

    public KeyValueSectionBuilder(String name) {
        super(name);
    }

    @Override
    public void addContentLine(String rawLine, String trimmed, String comment) {
        super.addContentLine(rawLine, trimmed, comment);
        processLineAsParameterOrContent(rawLine, trimmed);
    }

    /**
     * Splits the line at the first '='. With a valid key the line is a parameter whose value is
     * trimmed and loses one layer of matching quotes; what stands inside the quotes is kept as it is.
     */
    protected void processLineAsParameterOrContent(String originalLine, String trimmedLine) {
        int separatorIndex = trimmedLine.indexOf('=');
        if (separatorIndex < 0) {
            return;
        }
        String key = trimmedLine.substring(0, separatorIndex).trim();
        if (isValidKey(key)) {
            String value = trimmedLine.substring(separatorIndex + 1);
            parameters.put(key, Quotes.removeQuotes(value, true, true, true, false));
        }
    }

    /**
     * @return KEY_VALUE when there are parameters or no content lines at all, TEXT otherwise
     */
    protected SectionType computeType(Map<String, String> parameters, List<String> contentLines) {
        return !parameters.isEmpty() || contentLines.isEmpty() ? SectionType.KEY_VALUE : SectionType.TEXT;
    }

    @Override
    protected Section createSection() {
        AbstractSection section = computeType(parameters, contentLines) == SectionType.KEY_VALUE
                ? new KeyValueSection(name, id, parameters) : new TextSection(name, id);
        section.setContentLines(contentLines);
        section.setRawLines(rawLines);
        return section;
    }
}
