/*
 * Collects a section's lines, keeping each original line in rawLines and each trimmed line, in its
 * written case, in contentLines, while an upper-cased copy of the trimmed line goes to
 * processLineAsParameterOrContent. createSection asks computeType for the type from the gathered
 * parameters and content lines. KEY_VALUE yields an UppercaseKeyValueSection, whose content and
 * parameter getters upper-case their results when read; any other type yields a plain TextSection
 * holding the same lines.
 */
package com.briravel.confio.sections.keyvalue.exampl;

import com.briravel.confio.SectionId;
import com.briravel.confio.SectionType;
import com.briravel.confio.sections.Section;
import com.briravel.confio.sections.keyvalue.KeyValueAbstractSection;
import com.briravel.confio.sections.keyvalue.KeyValueSectionBuilder;
import com.briravel.confio.sections.text.TextSection;

import java.util.List;
import java.util.Map;

/**
 * 示例section构建器，按大写形式处理内容行
 */
public class UppercaseSectionBuilder extends KeyValueSectionBuilder {

    public UppercaseSectionBuilder(String name) {
        super(name);
    }

    @Override
    public void addContentLine(String originalLine, String trimmedLine, String comment) {
        // 保存原始行和内容行
        rawLines.add(originalLine);
        // contentLines keeps the case as written; for KEY_VALUE sections the upper-casing of
        // content happens later, in getContent.
        contentLines.add(trimmedLine);
        
        // 处理内容行，将内容转换为大写
        String upperTrimmedLine = trimmedLine.toUpperCase();
        processLineAsParameterOrContent(originalLine, upperTrimmedLine);
    }

    @Override
    protected Section createSection() {
        // computeType sees parameters built from upper-cased lines but content lines in their
        // written case.
        SectionType type = computeType(parameters, contentLines);
        
        // 如果类型是KEY_VALUE，使用自定义的KeyValueSection类
        if (type == SectionType.KEY_VALUE) {
            return new UppercaseKeyValueSection(name, id, type, parameters, contentLines, rawLines);
        }
        
        // 否则使用默认的TextSection
        TextSection textSection = new TextSection(name, id);
        
        // 设置内容和元数据
        textSection.setContentLines(contentLines);
        textSection.setRawLines(rawLines);
        
        return textSection;
    }
    
    /**
     * 自定义的KeyValueSection类，将内容和参数值返回为大写
     */
    private static class UppercaseKeyValueSection extends KeyValueAbstractSection {
        
        UppercaseKeyValueSection(String name, SectionId id, SectionType type, 
                               Map<String, String> parameters,
                               List<String> contentLines, List<String> rawLines) {
            super(name, id, parameters);
            setContentLines(contentLines);
            setRawLines(rawLines);
        }
        
        @Override
        public String getContent() {
            return super.getContent().toUpperCase();
        }
        
        @Override
        public String getParameter(String key) {
            String value = super.getParameter(key);
            // A missing parameter stays null instead of being upper-cased.
            return value != null ? value.toUpperCase() : null;
        }
        
        @Override
        public String getParameter(String key, String defaultValue) {
            String value = super.getParameter(key, defaultValue);
            // A default value returned by super is upper-cased as well, so a default of "yes"
            // comes back as "YES".
            return value != null ? value.toUpperCase() : null;
        }
    }
}
