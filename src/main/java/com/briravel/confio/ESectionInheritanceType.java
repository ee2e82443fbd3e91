/*
 * Strategies ConfigurationParser uses to attach each parsed section to its parent.
 */
package com.briravel.confio;

public enum ESectionInheritanceType {
    STRICT_SEQUENTIAL,
    DECLARATION_ORDER,
    FREE_ORDER
}
