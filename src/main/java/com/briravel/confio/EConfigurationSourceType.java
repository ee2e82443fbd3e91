/*
 * Kinds of origin for configuration text: external file, embedded file or raw content.
 */
package com.briravel.confio;

public enum EConfigurationSourceType {
    EXTERNAL_FILE,
    EMBEDDED_FILE,
    RAW_CONTENT;
}
