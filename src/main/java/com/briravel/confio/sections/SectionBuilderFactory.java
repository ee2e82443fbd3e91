package com.briravel.confio.sections;

import com.briravel.confio.sections.keyvalue.KeyValueSectionBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Factory class for creating {@link SectionBuilder} instances based on section names.
 * <p>
 * This factory provides different builder implementations based on the section name.
 * It supports both built-in builders (like key-value section builder) and custom
 * builders registered at runtime.
 * </p>
 * <p>
 * The factory first checks for registered custom builders by section name,
 * then falls back to the default builder if no specific implementation is found.
 * </p>
 *
 */
public class SectionBuilderFactory {
	
	/**
	 * Keys are exact section names as passed to createBuilder; there is no prefix or parent
	 * matching. There is no synchronization, so register builders before parsing starts.
	 */
	private final Map<String, Function<String, SectionBuilder>> sectionBuilders = new HashMap<>();
	private Function<String, SectionBuilder> defaultBuilderFactory = KeyValueSectionBuilder::new;
	
	/**
	 * Creates a new section builder for the given section name.
	 * <p>
	 * The factory first checks for a registered custom builder for the section name.
	 * If not found, it uses the default builder factory (key-value section builder by default).
	 * </p>
	 *
	 * @param sectionName the name of the section to create a builder for, or empty string for root
	 * @return a new {@link SectionBuilder} instance
	 */
	public SectionBuilder createBuilder(String sectionName) {
		// A HashMap lookup, so a null name is allowed and falls back to the default unless null
		// itself was registered.
		var builderFactory = sectionBuilders.get(sectionName);
		if(builderFactory == null) {
			builderFactory = defaultBuilderFactory;
		}
		// Each call makes a new builder. If the default was set to null, unregistered names throw
		// NullPointerException here.
		return builderFactory.apply(sectionName);
	}

	/**
	 * Registers a custom section builder factory for a specific section name.
	 * <p>
	 * When a custom builder is registered for a section name, it will be used
	 * instead of the default builder when {@link #createBuilder(String)} is called
	 * with that section name.
	 * </p>
	 * 
	 * @param sectionName the name of the section to register the builder for
	 * @param builderFactory the factory function that creates builder instances
	 */
	public void registerBuilder(String sectionName, Function<String, SectionBuilder> builderFactory) {
		// Replaces any earlier registration for the same name.
		sectionBuilders.put(sectionName, builderFactory);
	}
	
	/**
	 * Registers a custom section builder class for a specific section name.
	 * <p>
	 * This convenience method allows registering a builder class that has
	 * a constructor taking a String parameter (section name).
	 * </p>
	 *
	 * @param sectionName the name of the section to register the builder for
	 * @param builderClass the class of the builder to instantiate
	 * @throws RuntimeException if the builder class cannot be instantiated
	 */
	public void registerBuilder(String sectionName, Class<? extends SectionBuilder> builderClass) {
		try {
            // Checked once here so a class without a (String) constructor fails at registration,
            // not on the first createBuilder call.
            builderClass.getConstructor(String.class);
            registerBuilder(sectionName, name -> {
                try {
                    // Looked up again by reflection on every builder creation.
                    return builderClass.getConstructor(String.class).newInstance(name);
                } catch (Exception e) {
                    // Constructor failures surface later, at createBuilder time, wrapped with the
                    // section name.
                    throw new RuntimeException("Failed to create builder instance for section: " + name, e);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException("Failed to register builder for section: " + sectionName, e);
        }
	}

	/**
	 * Sets the default builder factory to use when no custom builder is registered.
	 * <p>
	 * By default, the factory uses {@code KeyValueSectionBuilder::new}.
	 * This method allows changing the default behavior for all unregistered section names.
	 * </p>
	 * <p>
	 * Example usage:
	 * <pre>{@code
	 * // Change default to use a custom builder
	 * factory.setDefaultBuilderFactory(name -> new MyCustomSectionBuilder(name));
	 * 
	 * // Reset to original default
	 * factory.setDefaultBuilderFactory(KeyValueSectionBuilder::new);
	 * }</pre>
	 *
	 * @param defaultBuilderFactory the new default builder factory function
	 */
	public void setDefaultBuilderFactory(Function<String, SectionBuilder> defaultBuilderFactory) {
		// Accepts null without checking. createBuilder then fails for every name that has no
		// registration.
		this.defaultBuilderFactory = defaultBuilderFactory;
	}

	/**
	 * Sets the default builder class to use when no custom builder is registered.
	 * <p>
	 * This is a convenience method that accepts a builder class and automatically
	 * creates the appropriate factory function.
	 * </p>
	 * <p>
	 * Example usage:
	 * <pre>{@code
	 * // Change default to use a custom builder class
	 * factory.setDefaultBuilderClass(MyCustomSectionBuilder.class);
	 * 
	 * // Reset to original default
	 * factory.setDefaultBuilderClass(KeyValueSectionBuilder.class);
	 * }</pre>
	 *
	 * @param defaultBuilderClass the class of the builder to use as default
	 * @throws RuntimeException if the builder class cannot be instantiated
	 */
	public void setDefaultBuilderClass(Class<? extends SectionBuilder> defaultBuilderClass) {
		try {
			// Fails right away if there is no (String) constructor, leaving the previous default
			// in place.
			defaultBuilderClass.getConstructor(String.class);
			setDefaultBuilderFactory(name -> {
				try {
					return defaultBuilderClass.getConstructor(String.class).newInstance(name);
				} catch (Exception e) {
					throw new RuntimeException("Failed to create default builder instance for section: " + name, e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException("Failed to set default builder class", e);
		}
	}
	
	/**
	 * Unregisters a custom builder for a specific section name.
	 * <p>
	 * After unregistering, the factory will use the default builder for that section name.
	 * </p>
	 *
	 * @param sectionName the name of the section to unregister the builder for
	 */
	public void unregisterBuilder(String sectionName) {
		// Removing a name that was never registered does nothing.
		sectionBuilders.remove(sectionName);
	}
	
	/**
	 * Clears all registered custom builders.
	 * <p>
	 * After clearing, all section names will use the default builder factory.
	 * </p>
	 */
	public void clearCustomBuilders() {
		sectionBuilders.clear();
	}
	
}
