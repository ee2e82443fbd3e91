package com.briravel.confio.sections.text;

import com.briravel.confio.SectionId;
import com.briravel.confio.SectionType;
import com.briravel.confio.sections.AbstractSection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Section type for plain text content
 */
public class TextSection extends AbstractSection {

    public TextSection(String name, SectionId id) {
        super(name, id, SectionType.TEXT);
    }

    public TextSection(String name, SectionId id, SectionType type) {
        super(name, id, type);

        // The check runs after super(), so the base constructor has already run with the wrong
        // type before the throw.
        if (type != SectionType.TEXT) {
            throw new IllegalArgumentException("TextSection can only be used with TEXT type");
        }
    }

    /**
     * Get the text content
     */
    public String getText() {
        return getContent();
    }

    /**
     * Get the number of lines in this section
     */
    public int getLineCount() {
        return getContentLines().size();
    }

    /**
     * Check if this section is empty (no content)
     */
    public boolean isEmpty() {
        // Content made only of whitespace counts as empty.
        return getContent().trim().isEmpty();
    }

    /**
     * Get a specific line by index
     *
     * @param index Line index (0-based)
     * @return Line content or null if index is out of bounds
     */
    public String getLine(int index) {
        List<String> lines = getContentLines();
        if (index < 0 || index >= lines.size()) {
            // Out-of-range indexes return null instead of throwing.
            return null;
        }
        return lines.get(index);
    }

    /**
     * Find the first line containing the specified text
     *
     * @param searchText Text to search for
     * @return Line index or -1 if not found
     */
    public int findLine(String searchText) {
        if (searchText == null) {
            return -1;
        }

        List<String> lines = getContentLines();
        for (int i = 0; i < lines.size(); i++) {
            // This is a literal, case-sensitive substring test, and only the first hit is
            // reported.
            if (lines.get(i).contains(searchText)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Find all lines matching the specified regex pattern
     *
     * @param regex Regular expression pattern to match
     * @return Array of matching line indices
     */
    public int[] findLines(String regex) {
        if (regex == null) {
            return new int[0];
        }

        // An invalid pattern throws PatternSyntaxException here.
        Pattern pattern = Pattern.compile(regex);
        List<String> lines = getContentLines();

        // The array is sized for the case where every line matches and is trimmed afterwards. For
        // example, 2 hits in 10 lines gives length 2.
        int[] result = new int[lines.size()];
        int count = 0;

        for (int i = 0; i < lines.size(); i++) {
            // find() matches anywhere in the line, unlike matches() below, which must cover the
            // whole content.
            if (pattern.matcher(lines.get(i)).find()) {
                result[count++] = i;
            }
        }

        return Arrays.copyOf(result, count);
    }

    /**
     * Get lines in a specific range
     *
     * @param startIndex Start line index (inclusive, 0-based)
     * @param endIndex End line index (exclusive, 0-based)
     * @return List of lines in the range
     */
    public List<String> getLines(int startIndex, int endIndex) {
        List<String> allLines = getContentLines();

        // Normalize indices
        int start = startIndex < 0 ? 0 : startIndex;
        // Both ends are clamped to the list. For example, getLines(-3, 99) on 5 lines gives lines
        // 0 to 4.
        int end = endIndex > allLines.size() ? allLines.size() : endIndex;

        if (start >= end) {
            // An empty or inverted range gives an immutable empty list.
            return Collections.emptyList();
        }

        // Extract subset of lines
        return allLines.subList(start, end);
    }

    /**
     * Get a substring of the content
     *
     * @param startIndex Start character index (inclusive, 0-based)
     * @param endIndex End character index (exclusive, 0-based)
     * @return The substring
     */
    public String substring(int startIndex, int endIndex) {
        String content = getContent();

        // Normalize indices
        int start = startIndex < 0 ? 0 : startIndex;
        // Clamping works as in getLines, but over characters. For example, substring(-1, 50) on
        // "abc" gives "abc".
        int end = endIndex > content.length() ? content.length() : endIndex;

        if (start >= end) {
            return "";
        }

        return content.substring(start, end);
    }

    /**
     * Check if the section contains the specified text
     *
     * @param searchText Text to search for
     * @return true if the text is found
     */
    public boolean contains(String searchText) {
        return searchText != null && getContent().contains(searchText);
    }

    /**
     * Check if the section matches the specified regex pattern
     *
     * @param regex Regular expression pattern
     * @return true if the pattern matches
     */
    public boolean matches(String regex) {
        return regex != null && getContent().matches(regex);
    }

    /**
     * Split the section content by delimiter
     *
     * @param delimiter The delimiter pattern
     * @return Array of parts
     */
    public String[] split(String delimiter) {
        // A null or empty delimiter returns the whole content as a single element.
        if (delimiter == null || delimiter.isEmpty()) {
            return new String[] { getContent() };
        }

        // The delimiter is a regex, and trailing empty parts are dropped. For example, "a,b,,"
        // gives [a, b].
        return getContent().split(delimiter);
    }
}
