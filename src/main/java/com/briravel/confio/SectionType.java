/*
 * Kinds of section content: key-value pairs, plain text or JSON.
 */
package com.briravel.confio;

public enum SectionType {
    KEY_VALUE,
    TEXT,
    JSON;
}
