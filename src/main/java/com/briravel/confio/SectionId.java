package com.briravel.confio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * An immutable dotted section id. Equality and hash use the parts alone.
 */
public final class SectionId {
    private final List<String> parts;
    private final String stringRepresentation;

    /**
     * Создает SectionId из строкового представления, используя разделитель '.'
     *
     * @param sectionIdString строка, представляющая SectionId
     * @return новый экземпляр SectionId
     * @throws IllegalArgumentException если строка null, пуста, содержит только пробелы или не содержит непустых частей
     */
    public static SectionId fromString(String sectionIdString) {
        if (sectionIdString == null || sectionIdString.trim().isEmpty()) {
            throw new IllegalArgumentException("Section ID string cannot be null or empty");
        }

        // Splits on a literal dot and drops empty parts, so "a..b" and " .a. b " give [a, b] and
        // [a, b].
        String[] splitParts = sectionIdString.split("\\.");
        List<String> parts = new ArrayList<>();

        // Обрезаем пробелы и пропускаем пустые части
        for (String part : splitParts) {
            String trimmedPart = part.trim();
            if (!trimmedPart.isEmpty()) {
                parts.add(trimmedPart);
            }
        }

        if (parts.isEmpty()) {
            throw new IllegalArgumentException("Section ID must contain at least one non-empty part");
        }

        return new SectionId(parts);
    }

    /**
     * Создает SectionId из набора частей
     *
     * @param parts части, составляющие идентификатор секции
     * @return новый экземпляр SectionId
     * @throws IllegalArgumentException если части пустые или null
     */
    public static SectionId fromParts(String... parts) {
        // Unlike fromString, an empty part throws here instead of being skipped, and dots are not
        // split. fromParts("a.b") is one part, so it does not equal fromString("a.b") even though
        // both print "a.b".
        if (parts == null || parts.length == 0) {
            throw new IllegalArgumentException("Parts cannot be null or empty");
        }

        List<String> partList = new ArrayList<>();
        for (String part : parts) {
            if (part == null || part.trim().isEmpty()) {
                throw new IllegalArgumentException("Part cannot be null or empty");
            }
            partList.add(part.trim());
        }

        return new SectionId(partList);
    }
    public static SectionId fromParts(List<String> parts) {
        if (parts == null || parts.isEmpty()) {
            throw new IllegalArgumentException("Parts cannot be null or empty");
        }

        List<String> validatedParts = new ArrayList<>();
        for (String part : parts) {
            if (part == null || part.trim().isEmpty()) {
                throw new IllegalArgumentException("Part cannot be null or empty");
            }
            validatedParts.add(part.trim());
        }

        return new SectionId(validatedParts);
    }
    
    /**
     * The root is the only id with zero parts. The public factories reject empty input, so they
     * cannot produce it.
     */
    public static SectionId createRoot()  {
        return new SectionId();
    }

    private SectionId(List<String> parts) {
        // Copies the list, so later changes to the caller's list or the source list in getParent
        // cannot alter this id.
        this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
        this.stringRepresentation = String.join(".", parts);
    }

    private SectionId() {
        this.parts = Collections.unmodifiableList(new ArrayList<>());
        this.stringRepresentation = "";
    }

    /**
     * @return неизменяемый список частей идентификатора
     */
    public List<String> getParts() {
        return parts;
    }

    /**
     * @return количество частей в идентификаторе
     */
    public int getPartCount() {
        return parts.size();
    }

    /**
     * Получает часть идентификатора по индексу
     *
     * @param index индекс части
     * @return строка-часть идентификатора
     * @throws IndexOutOfBoundsException если индекс невалиден
     */
    public String getPart(int index) {
        return parts.get(index);
    }

    /**
     * @return первая часть идентификатора
     * @throws IndexOutOfBoundsException если идентификатор пуст
     */
    public String getFirstPart() {
        if (parts.isEmpty()) {
            throw new IndexOutOfBoundsException("Section ID has no parts");
        }
        return parts.get(0);
    }

    /**
     * @return последняя часть идентификатора
     * @throws IndexOutOfBoundsException если идентификатор пуст
     */
    public String getLastPart() {
        if (parts.isEmpty()) {
            throw new IndexOutOfBoundsException("Section ID has no parts");
        }
        return parts.get(parts.size() - 1);
    }

    /**
     * Возвращает родительский идентификатор, исключая последнюю часть
     *
     * @return родительский идентификатор или null, если идентификатор состоит не более чем из одной части
     */
    public SectionId getParent() {
        // The root and single-part ids both return null. The parent of a.b.c is a.b.
        if (parts.size() <= 1) {
            return null;
        }

        return new SectionId(parts.subList(0, parts.size() - 1));
    }

    /**
     * Создает новый SectionId, добавляя к текущему указанную часть
     *
     * @param part часть для добавления
     * @return новый идентификатор секции
     * @throws IllegalArgumentException если часть пустая или null
     */
    public SectionId append(String part) {
        if (part == null || part.trim().isEmpty()) {
            throw new IllegalArgumentException("Part cannot be null or empty");
        }

        List<String> newParts = new ArrayList<>(parts);
        newParts.add(part.trim());
        return new SectionId(newParts);
    }

    /**
     * Проверяет, является ли переданный идентификатор потомком данного
     * Потомок содержит все части родителя в том же порядке, с учетом наличия минимум одной дополнительной части
     *
     * @param childId идентификатор для проверки
     * @return true, если переданный идентификатор является потомком данного
     */
    public boolean isChild(SectionId childId) {
        // True only for a strict prefix: "a" against "a.b.c" is true, but "a" against "a" is
        // false. The root counts as an ancestor of every non-root id.
        if (childId == null) {
            return false;
        }

        // При равенстве частей - не потомок, а тот же самый идентификатор
        if (childId.parts.size() <= this.parts.size()) {
            return false;
        }

        for (int i = 0; i < this.parts.size(); i++) {
            if (!Objects.equals(this.parts.get(i), childId.parts.get(i))) {
                return false;
            }
        }

        return true;
    }
    
    public boolean isDirectChild(SectionId childId) {
        // The child must have exactly one more part, so a.b is a direct child of a but a.b.c is
        // not.
        return isChild(childId) && childId.parts.size() == this.parts.size() + 1;
    }

    /**
     * Проверяет, является ли переданный идентификатор предком данного или совпадает с ним
     *
     * @param parentId идентификатор для проверки
     * @return true, если переданный идентификатор является предком данного или равен ему
     */
    public boolean isParent(SectionId parentId) {
        // The direction is reversed from isChild. This returns true when the argument is a prefix
        // of this id or equal to it.
        return parentId != null && (parentId.isChild(this) || parentId.equals(this));
    }
    
    public boolean isRoot() {
        return parts.isEmpty();
    }
    
    /**
     * Any two distinct single-part ids count as siblings, because both have a null parent.
     */
    public boolean isSibling(SectionId siblingId) {
        if (siblingId == null || this.equals(siblingId)) {
            return false;
        }

        // Получаем родителей обоих секций
        SectionId thisParent = this.getParent();
        SectionId otherParent = siblingId.getParent();

        if (!Objects.equals(thisParent, otherParent)) {
            return false;
        }
        
        return !this.isChild(siblingId) && !siblingId.isChild(this);
    }

    @Override
    public String toString() {
        return stringRepresentation;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        SectionId sectionId = (SectionId) obj;
        return Objects.equals(parts, sectionId.parts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parts);
    }
}
