/*
 * Stand-in for the class of the same name in the maker's commons library, which no package
 * registry serves. It holds only the two members that ConfigurationFileLoader calls, and reads
 * resources from the classpath for real.
 */
package com.briravel.commons.libs.java.app.resources;

import java.io.InputStream;

public final class EmbeddedResourcesHelper {

    private EmbeddedResourcesHelper() {}

    /**
     * @return the resource with the given classpath name, or null when there is none
     */
    public static InputStream getResourceAsStream(String resourceName) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return (loader != null ? loader : EmbeddedResourcesHelper.class.getClassLoader()).getResourceAsStream(resourceName);
    }

    /**
     * @return the resource relative to the package of the given class, or null when there is none
     */
    public static InputStream getResourceAsStream(Class<?> clazz, String resourceName) {
        return clazz.getResourceAsStream(resourceName);
    }
}
