/*
 * Reads configuration text line by line into section builders, links those builders into a
 * parent-child tree, then builds sections into a ConfigurationFileImpl. parse runs three steps in
 * a fixed order. First, parseSections records every raw line and splits the text at bracketed
 * headers. Next, buildHierarchy attaches builders to parents using the chosen
 * ESectionInheritanceType. Last, buildStructure builds only the top-level builders and flattens
 * their trees into the file's section list. Each line is cut at '#' or ';' into a value part and a
 * comment part, and the factory and inheritance type are instance state read during every parse.
 */
package com.briravel.confio;

import com.briravel.confio.sections.Section;
import com.briravel.confio.sections.SectionBuilder;
import com.briravel.confio.sections.SectionBuilderFactory;
import com.briravel.confio.sections.keyvalue.KeyValueSectionBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConfigurationParser {
    /**
     * Prefixes are checked in this order, so a '#' anywhere on the line splits it even when a ';'
     * comes earlier: "a=1 ; b # c" gives the value part "a=1 ; b ".
     */
    private static final String[] COMMENT_PREFIXES = {"#", ";"};
    private SectionBuilderFactory sectionBuilderFactory;
    /**
     * Read once per parse in buildHierarchy; a null setter argument resets it to FREE_ORDER rather
     * than keeping the current value.
     */
    private ESectionInheritanceType inheritanceType = ESectionInheritanceType.FREE_ORDER;
    
    public ConfigurationParser() {
        this.sectionBuilderFactory = new SectionBuilderFactory();
        this.sectionBuilderFactory.setDefaultBuilderClass(KeyValueSectionBuilder.class);
    }
    
    public SectionBuilderFactory getSectionBuilderFactory() {
        return sectionBuilderFactory;
    }
    
    public void setSectionBuilderFactory(SectionBuilderFactory sectionBuilderFactory) {
        // A null argument is ignored and the current factory kept, so the field is never null
        // after construction.
        this.sectionBuilderFactory = sectionBuilderFactory != null ? sectionBuilderFactory : this.sectionBuilderFactory;
    }
    
    public ESectionInheritanceType getInheritanceType() {
        return inheritanceType;
    }
    
    public void setInheritanceType(ESectionInheritanceType inheritanceType) {
        this.inheritanceType = inheritanceType != null ? inheritanceType : ESectionInheritanceType.FREE_ORDER;
    }
    
    public ConfigurationFile parse(BufferedReader reader) throws IOException {
        // Uses a source whose type and charset are both null.
        return parse(reader, new ConfigurationSource(null, null));
    }
    
    public ConfigurationFile parse(BufferedReader reader, ConfigurationSource source) throws IOException {
        ConfigurationFileImpl config = new ConfigurationFileImpl();
        config.source = source;
        config.content = new ArrayList<>();
        
        // Must run first: it fills config.content and returns the builders in file order, with the
        // builder for text before any header first.
        List<SectionBuilder> sectionBuilders = parseSections(config, reader, source);
        // Attaching must finish before buildStructure, which skips every builder that already has
        // a parent.
        buildHierarchy(sectionBuilders);
        buildStructure(config, sectionBuilders);
        
        return config;
    }

    private List<SectionBuilder> parseSections(ConfigurationFileImpl config, BufferedReader reader, ConfigurationSource source) throws IOException {
        List<SectionBuilder> result = new LinkedList<>();
        // Collects the lines before the first header; it is created with an empty name and is
        // always the first list entry, so the returned list is never empty.
        SectionBuilder currentSectionBuilder = sectionBuilderFactory.createBuilder("");
        String rawLine;
        // The reader is read to its end; it is not closed here.
        while ((rawLine = reader.readLine()) != null) {
            // A byte order mark is read as U+FEFF before the first line; it is not part of the text.
            if (config.content.isEmpty() && rawLine.startsWith("\uFEFF")) {
                rawLine = rawLine.substring(1);
            }
            config.content.add(rawLine);
            // Comment splitting works on the trimmed line, so content lines pass the builder both
            // the raw text and the trimmed text without its comment.
            String trimmedLine = rawLine.trim();
            String valuablePart = getValuablePart(trimmedLine);
            String comment = getCommentPart(trimmedLine);
            String trimmedLineWithoutComment = valuablePart.trim();
            
            // Blank and comment-only lines stay with the current section, kept only as raw lines.
            if (trimmedLineWithoutComment.isEmpty()) {
                currentSectionBuilder.addRawLine(rawLine);
                continue;
            }
            // A length above 2 keeps "[]" out, so it falls through as a content line. Comments are
            // stripped first, so "[db] ; main" is a header named "db".
            if (trimmedLineWithoutComment.length() > 2 &&
                trimmedLineWithoutComment.startsWith("[") &&
                trimmedLineWithoutComment.endsWith("]")) {
                
                // The finished builder is stored before the new one starts, so each builder
                // appears once and in file order.
                result.add(currentSectionBuilder);
                
                // Brackets are removed and the name trimmed: "[ a.b ]" gives "a.b".
                String sectionName = trimmedLineWithoutComment.substring(1, trimmedLineWithoutComment.length() - 1).trim();
                currentSectionBuilder = sectionBuilderFactory.createBuilder(sectionName);
                
                // The header line itself belongs to the new section, not the previous one.
                currentSectionBuilder.addRawLine(rawLine);
            }
            else {
                currentSectionBuilder.addContentLine(rawLine, trimmedLineWithoutComment, comment);
            }
        }
        // The last builder is never closed by a following header, so it is added after the loop.
        result.add(currentSectionBuilder);
        return result;
    }
        // Общий метод для построения иерархии, использующий стратегию наследования
        private SectionBuilder buildHierarchy(List<SectionBuilder> sectionBuilders) {
            // Never true for lists from parseSections, which always hold at least one builder.
            if (sectionBuilders.isEmpty()) {
                return null;
            }
            
            SectionBuilder rootBuilder = sectionBuilders.get(0);
            
            // The setter keeps this non-null; any value without its own case falls to FREE_ORDER
            // through default.
            switch (inheritanceType) {
                case STRICT_SEQUENTIAL:
                    buildStrictSequentialHierarchy(sectionBuilders);
                    break;
                case DECLARATION_ORDER:
                    buildDeclarationOrderHierarchy(sectionBuilders);
                    break;
                case FREE_ORDER:
                default:
                    buildFreeOrderHierarchy(sectionBuilders);
                    break;
            }
            
            return rootBuilder;
        }
        
        // 1. Сценарий со строгим последовательным наследованием
        private void buildStrictSequentialHierarchy(List<SectionBuilder> sectionBuilders) {
            // Пропускаем первый элемент (служебную секцию)
            for (int i = 1; i < sectionBuilders.size(); i++) {
                SectionBuilder currentBuilder = sectionBuilders.get(i);
                boolean added = false;
                
                // Идем назад от текущей позиции, пытаясь найти подходящего родителя
                SectionBuilder potentialParent = sectionBuilders.get(i - 1);
                // Starts from the builder declared just before. When that builder refuses the
                // child, the search moves to the nearest earlier builder whose id equals the
                // refuser's parent id; for [a], [a.b], [c], a refusal by a.b moves the search to
                // a. The loop ends with no parent once findParentBuilder returns null.
                while (!added && potentialParent != null) {
                    if (potentialParent.addSubsection(currentBuilder)) {
                        added = true;
                    } else {
                        // Находим родителя этого потенциального родителя и продолжаем поиск
                        potentialParent = findParentBuilder(sectionBuilders, potentialParent, 0, i - 1);
                    }
                }
            }
        }
        
        // 2. Сценарий с наследованием на основе порядка декларации
        private void buildDeclarationOrderHierarchy(List<SectionBuilder> sectionBuilders) {
            // Builders with single-part ids are attached to the first builder, the one for text
            // before any header.
            SectionBuilder generalSection = sectionBuilders.get(0);
            
            for (int i = 1; i < sectionBuilders.size(); i++) {
                SectionBuilder currentBuilder = sectionBuilders.get(i);
                SectionId currentId = currentBuilder.getId();
                
                // Builders without an id get no parent in this mode.
                if (currentId != null) {
                    // Если текущая секция парентом имеет пустое значение, то она подсекция общей
                    if (currentId.getParent() == null) {
                        generalSection.addSubsection(currentBuilder);
                    } else {
                        // Ищем ближайшую ранее объявленную секцию, которая является прямым родителем текущей
                        if (currentId != null && currentId.getParent() != null) {
                            // Scans backwards, so when a parent id is repeated the nearest earlier
                            // declaration wins. A parent declared after its child is never found,
                            // and the child stays unattached.
                            for (int j = i - 1; j >= 0; j--) {
                                SectionBuilder potentialParent = sectionBuilders.get(j);
                                if (potentialParent.getId().isDirectChild(currentBuilder.getId())) {
                                    potentialParent.addSubsection(currentBuilder);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // 3. Сценарий с иерархией на основе ID
        private void buildFreeOrderHierarchy(List<SectionBuilder> sectionBuilders) {
            // Keyed by id, so a repeated id keeps only the last builder, and children attach to
            // the last declaration of their parent wherever it appears in the file.
            Map<SectionId, SectionBuilder> buildersById = new LinkedHashMap<>();
            
            // Создаем реестр всех секций с ID для быстрого доступа
            for (SectionBuilder builder : sectionBuilders) {
                if (builder.getId() != null) {
                    buildersById.put(builder.getId(), builder);
                }
            }
            
            // Проходим по всем секциям и добавляем их к родителям
            for (SectionBuilder currentBuilder : sectionBuilders) {
                SectionId currentId = currentBuilder.getId();
                // Single-part ids and ids with no matching builder stay top-level. Unlike
                // DECLARATION_ORDER, nothing is attached to the first builder, and a child may
                // come before its parent: [a.b] before [a] still joins a.
                if (currentId != null && currentId.getParent() != null) {
                    SectionBuilder parentBuilder = buildersById.get(currentId.getParent());
                    if (parentBuilder != null) {
                        parentBuilder.addSubsection(currentBuilder);
                    }
                }
            }
        }
    
    private void buildStructure(ConfigurationFileImpl config, List<SectionBuilder> sectionBuilders) {
        if (sectionBuilders.isEmpty()) {
            return;
        }
        
        for (SectionBuilder builder : sectionBuilders) {
            // A builder that a parent took is built, and then collected, through that parent.
            if (builder.getParent() != null) {
                continue;
            }
            // Subsections are reached below only through this section's getSubsections, not
            // through their own builders.
            Section section = builder.build();
            
            if (builder.isRoot()) {
                // Only the first root section becomes the general section; a later root section
                // leaves it in place, and that later section's subsections are still collected.
                if (config.getGeneralSection() == null) {
                    config.setGeneralSection(section);
                }
            }
            // Adds a non-root section itself, then its subsections.
            collectAndAddSectionsToConfig(section, config);
        }
    }
    private void buildStructureFromRoots(ConfigurationFileImpl config, List<SectionBuilder> sectionBuilders) {
        if (sectionBuilders.isEmpty()) {
            return;
        }
        
        // Отбираем только корневые построители
        List<SectionBuilder> roots = new LinkedList<>();
        for(SectionBuilder builder : sectionBuilders){
            if(builder.isRoot()) {
            roots.add(builder);
            }
        }
        
        for (SectionBuilder builder : roots) {
            Section section = builder.build();
            
            // Первую корневую секцию используем как общую секцию
            if (config.getGeneralSection() == null) {
                config.setGeneralSection(section);
            } else {
                // Иначе добавляем как обычную секцию
                config.addSection(section);
            }
            
            // Рекурсивно добавляем все вложенные секции в результат
            collectAndAddSectionsToConfig(section, config);
        }
    }
    
    /**
     * Walks depth-first, parent before children: a general section holding a, which holds a.b,
     * adds a and then a.b. Sections with root ids are skipped, so the general section is not in
     * the list, though its subsections are.
     */
    private void collectAndAddSectionsToConfig(Section section, ConfigurationFileImpl config) {
        if(!section.getId().isRoot()) {
            config.addSection(section);
        }
        for (Section subsection : section.getSubsections()) {
            collectAndAddSectionsToConfig(subsection, config);
        }
    }
    
    /**
     * Вспомогательный метод для поиска родительского построителя секции
     */
    private SectionBuilder findParentBuilder(List<SectionBuilder> builders, SectionBuilder childBuilder, int startIndex, int endIndex) {
        // Returns the builder in builders[startIndex..endIndex] whose id equals the child's parent
        // id, searching from endIndex downward. It returns null when the child has no id, has a
        // single-part id, or has no match.
        SectionId childId = childBuilder.getId();
        
        if (childId == null) {
            return null;
        }
        
        SectionId parentId = childId.getParent();
        if (parentId == null) {
            return null;
        }
        
        // Ищем родителя от текущей позиции до начала
        for (int i = endIndex; i >= startIndex; i--) {
            SectionBuilder candidate = builders.get(i);
            if (candidate.getId() != null && candidate.getId().equals(parentId)) {
                return candidate;
            }
        }
        
        return null;
    }
    
    /**
     * Returns the text before the first prefix found, untrimmed at its end; the caller trims it.
     */
    private String getValuablePart(String line) {
        for (String prefix : COMMENT_PREFIXES) {
            int commentIndex = line.indexOf(prefix);
            if (commentIndex >= 0) {
                return line.substring(0, commentIndex);
            }
        }
        return line;
    }
    
    /**
     * Returns the comment including its prefix, e.g. "# note" from "key = v # note"; empty when no
     * prefix occurs.
     */
    private String getCommentPart(String line) {
        for (String prefix : COMMENT_PREFIXES) {
            int commentIndex = line.indexOf(prefix);
            if (commentIndex >= 0) {
                return line.substring(commentIndex);
            }
        }
        return "";
    }
}
