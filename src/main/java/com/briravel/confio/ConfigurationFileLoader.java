/*
 * Turns configuration text from filesystem paths, classpath resources, input streams or strings
 * into ConfigurationFile objects. Path-based entry points check their arguments, detect a charset
 * when none is given, work out a base directory, confirm that the file and the base exist and that
 * the base contains the file, and then build a ConfigurationSource holding file attributes and a
 * relative path. Every stream-based route ends in load(InputStream, ConfigurationSource), which
 * decodes the stream with the source's charset and hands it to ConfigurationParser; string content
 * goes to the parser directly. Null or blank arguments raise IllegalArgumentException before any
 * I/O, and other failures surface as ConfigurationLoadException.
 */
package com.briravel.confio;

import com.briravel.commons.libs.java.app.resources.EmbeddedResourcesHelper;
import com.briravel.confio.exceptions.ConfigurationLoadException;
import com.briravel.confio.utils.CharsetDetector;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

public final class ConfigurationFileLoader {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private ConfigurationFileLoader() {}

    /*
     * Strips a trailing file separator from the path; used when resolving the base parent path for files
     */
    private static String normalizePath(String path) {
        // Null or empty input is returned unchanged. Only one trailing separator is removed, so
        // "/a/b/" becomes "/a/b" and "/a/b//" becomes "/a/b/".
        if (path == null || path.isEmpty())
            return path;

        return path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * For a relative path, returns the directory it was resolved against rather than the file's
     * own parent. With working directory "/home/u" and "conf/app.cfg", the base is "/home/u", so
     * the relative path recorded later is "conf/app.cfg".
     */
    private static Path resolveBaseDirectory(Path filePath) {
        Path absoluteFilePath = filePath.toAbsolutePath();

        // An absolute path has no resolution prefix to recover, so its immediate parent directory
        // becomes the base.
        if (filePath.isAbsolute())
            return absoluteFilePath.getParent();

        String fullFilepath = absoluteFilePath.toString();
        String relativeFilepath = filePath.toString();

        // The absolute form ends with the relative text, so the last match is the one at the end;
        // when the relative text is not found verbatim, the parent directory is used instead.
        int index = fullFilepath.lastIndexOf(relativeFilepath);

        if (index != -1) {
            // In the example, index is 8, the substring is "/home/u/", and normalization trims it
            // to "/home/u".
            String baseDirectory = fullFilepath.substring(0, index);
            return Path.of(normalizePath(baseDirectory));
        }

        return absoluteFilePath.getParent();
    }

    /**
     * Whitespace-only paths are rejected as well, because of the trim. The overload then detects
     * the charset from the file.
     */
    public static ConfigurationFile load(String filePath) throws ConfigurationLoadException {
        if (filePath == null || filePath.trim().isEmpty())
            throw new IllegalArgumentException("File path cannot be null or empty");

        return load(Path.of(filePath));
    }

    public static ConfigurationFile load(String filePath, Charset charset) throws ConfigurationLoadException {
        if (filePath == null || filePath.trim().isEmpty())
            throw new IllegalArgumentException("File path cannot be null or empty");

        if (charset == null)
            throw new IllegalArgumentException("Charset cannot be null");

        return load(Path.of(filePath), charset);
    }

    /**
     * Existence is checked before charset detection, so a missing file produces a
     * ConfigurationLoadException that names the path.
     */
    public static ConfigurationFile load(Path filePath) throws ConfigurationLoadException {
        if (filePath == null)
            throw new IllegalArgumentException("File path cannot be null");

        if (!Files.exists(filePath))
            throw new ConfigurationLoadException("Configuration file does not exist or cannot be accessed: '" + filePath + "'", filePath.toString());

        try {
            // Try to detect charset from file
            Charset detectedCharset = CharsetDetector.detectCharset(filePath);
            return ConfigurationFileLoader.load(filePath, detectedCharset);
        } catch (ConfigurationLoadException e) {
            // Rethrown unchanged so the generic catch below does not wrap it a second time. The
            // same pattern appears in every loader method.
            throw e;
        } catch (Exception e) {
            throw new ConfigurationLoadException(e, filePath.toString());
        }
    }

    public static ConfigurationFile load(Path filePath, Charset charset) throws ConfigurationLoadException {
        if (filePath == null)
            throw new IllegalArgumentException("File path cannot be null");

        if (charset == null)
            throw new IllegalArgumentException("Charset cannot be null");

        try {
            // The base directory is derived from the path as given, before it is made absolute, so
            // a relative path keeps its relative part in the recorded source.
            Path baseDirectory = resolveBaseDirectory(filePath);
            return ConfigurationFileLoader.load(filePath, baseDirectory, charset);
        } catch (ConfigurationLoadException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigurationLoadException(e, filePath.toString());
        }
    }

    /**
     * The caller supplies the base directory. The file is read from its absolute form, and that
     * absolute form is what the source records as the full path.
     */
    public static ConfigurationFile load(Path fullPath, Path baseParentDirectory, Charset charset) throws ConfigurationLoadException {
        if (fullPath == null)
            throw new IllegalArgumentException("Full path cannot be null");

        if (charset == null)
            throw new IllegalArgumentException("Charset cannot be null");

        if (!Files.exists(fullPath))
            throw new ConfigurationLoadException("Configuration file does not exist or cannot be accessed: '" + fullPath + "'", fullPath.toString());

        Path absoluteFilePath = fullPath.toAbsolutePath();

        // The same existence check is repeated on the absolute form, which is the path actually
        // opened below.
        if (!Files.exists(absoluteFilePath))
            throw new ConfigurationLoadException("Configuration file does not exist at absolute path or cannot be accessed: '" + absoluteFilePath + "'", absoluteFilePath.toString());

        if (!Files.exists(baseParentDirectory))
            throw new ConfigurationLoadException("Base parent directory does not exist or cannot be accessed: '" + baseParentDirectory + "'. This directory is required for resolving relative configuration file paths.", fullPath.toString());

        String absoluteFilePathS = absoluteFilePath.toString();
        String baseParentDirectoryS = baseParentDirectory.toString();

        // The base must be a text prefix of the absolute path and also a prefix by whole path
        // elements, so a sibling "/a/conf2" fails for base "/a/conf". Both checks run before
        // normalization, so a base given with a trailing separator still matches.
        if (!absoluteFilePathS.startsWith(baseParentDirectoryS) || !absoluteFilePath.startsWith(baseParentDirectory.toAbsolutePath()))
            throw new ConfigurationLoadException("Base directory '" + baseParentDirectory + "' is not a parent directory of the configuration file path '" + absoluteFilePath + "'. This may indicate an incorrect base directory specification.", fullPath.toString());

        // Normalization happens after the prefix checks, so createConfigurationSourceForFile can
        // cut off exactly the base text and then one leading separator.
        baseParentDirectoryS = normalizePath(baseParentDirectoryS);

        // The file stream is closed when parsing returns or throws.
        try (InputStream input = Files.newInputStream(absoluteFilePath)) {
            // The source is built before parsing starts. If reading the file attributes fails, the
            // resulting ConfigurationLoadException carries the full path.
            ConfigurationSource source = createConfigurationSourceForFile(absoluteFilePathS, baseParentDirectoryS, charset, EConfigurationSourceType.EXTERNAL_FILE);
            return ConfigurationFileLoader.load(input, source);
        } catch (ConfigurationLoadException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigurationLoadException(e, fullPath.toString());
        }
    }

    public static ConfigurationFile loadFromEmbeddedResource(String resourceName) throws ConfigurationLoadException {
        if (resourceName == null || resourceName.trim().isEmpty())
            throw new IllegalArgumentException("Resource name cannot be null or empty");

        // No charset detection is done for classpath resources; the default charset is used
        // instead.
        return loadFromEmbeddedResource(resourceName, CharsetDetector.DEFAULT_CHARSET);
    }

    public static ConfigurationFile loadFromEmbeddedResource(String resourceName, Charset charset) throws ConfigurationLoadException {
        if (resourceName == null || resourceName.trim().isEmpty())
            throw new IllegalArgumentException("Resource name cannot be null or empty");

        if (charset == null)
            throw new IllegalArgumentException("Charset cannot be null");

        try {
            // A null stream means the resource was not found. A non-null stream is closed by
            // load(InputStream, ConfigurationSource) when it closes its reader.
            InputStream inputStream = EmbeddedResourcesHelper.getResourceAsStream(resourceName);

            if (inputStream == null)
                throw new ConfigurationLoadException("Embedded resource '" + resourceName + "' not found in classpath. Ensure the resource exists and is accessible.", resourceName);

            // The resource name is recorded as the full path. No file attributes or relative path
            // are set for embedded sources.
            ConfigurationSource source = ConfigurationSource.builder().type(EConfigurationSourceType.EMBEDDED_FILE).charset(charset).fullFilePath(resourceName).build();
            return ConfigurationFileLoader.load(inputStream, source);
        } catch (ConfigurationLoadException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigurationLoadException(e, resourceName);
        }
    }

    public static ConfigurationFile loadFromEmbeddedResource(Class<?> clazz, String resourceName) throws ConfigurationLoadException {
        if (clazz == null)
            throw new IllegalArgumentException("Class cannot be null");

        if (resourceName == null || resourceName.trim().isEmpty())
            throw new IllegalArgumentException("Resource name cannot be null or empty");

        try {
            // Delegates to the overload below with the default charset.
            return loadFromEmbeddedResource(clazz, resourceName, CharsetDetector.DEFAULT_CHARSET);
        } catch (ConfigurationLoadException e) {
            throw e;
        }
    }

    public static ConfigurationFile loadFromEmbeddedResource(Class<?> clazz, String resourceName, Charset charset) throws ConfigurationLoadException {
        if (clazz == null)
            throw new IllegalArgumentException("Class cannot be null");

        if (resourceName == null || resourceName.trim().isEmpty())
            throw new IllegalArgumentException("Resource name cannot be null or empty");

        if (charset == null)
            throw new IllegalArgumentException("Charset cannot be null");

        try
        {
            InputStream inputStream = EmbeddedResourcesHelper.getResourceAsStream(clazz, resourceName);

            if (inputStream == null)
            {
                // The location is resolved against the class's package. For class com.x.Y and
                // resource "a.cfg" it is "com/x/a.cfg".
                String fullResourcePath = clazz.getPackage().getName().replace('.', '/') + "/" + resourceName;
                throw new ConfigurationLoadException("Embedded resource '" + resourceName + "' not found relative to class '" + clazz.getName() + "'. Expected location: '" + fullResourcePath + "'", fullResourcePath);
            }

            String fullResourcePath = clazz.getPackage().getName().replace('.', '/') + "/" + resourceName;
            // Here parentDirectoryName holds the dotted package name, such as "com.x", while file
            // sources store the name of the last directory.
            ConfigurationSource source = ConfigurationSource.builder().type(EConfigurationSourceType.EMBEDDED_FILE).charset(charset).fullFilePath(fullResourcePath).parentDirectoryName(clazz.getPackage().getName()).build();
            return ConfigurationFileLoader.load(inputStream, source);
        }
        catch (ConfigurationLoadException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // The location is rebuilt here so that wrapped failures report the same resource path
            // as the not-found message.
            String fullResourcePath = clazz.getPackage().getName().replace('.', '/') + "/" + resourceName;
            throw new ConfigurationLoadException(e, fullResourcePath);
        }
    }

    public static ConfigurationFile load(InputStream inputStream, EConfigurationSourceType sourceType) throws ConfigurationLoadException {
        if (inputStream == null)
            throw new IllegalArgumentException("Input stream cannot be null");

        if (sourceType == null)
            throw new IllegalArgumentException("Source type cannot be null");

        try {
            // The source has only a type and the default charset and carries no path, so errors
            // are wrapped without a location.
            ConfigurationSource source = new ConfigurationSource(sourceType, CharsetDetector.DEFAULT_CHARSET);

            return ConfigurationFileLoader.load(inputStream, source);
        } catch (ConfigurationLoadException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigurationLoadException(e);
        }
    }

    public static ConfigurationFile load(InputStream inputStream) throws ConfigurationLoadException {
        if (inputStream == null)
            throw new IllegalArgumentException("Input stream cannot be null");

        try {
            // Same as the overload above, with the type fixed to EXTERNAL_FILE.
            ConfigurationSource source = new ConfigurationSource(EConfigurationSourceType.EXTERNAL_FILE, CharsetDetector.DEFAULT_CHARSET);
            return ConfigurationFileLoader.load(inputStream, source);
        } catch (ConfigurationLoadException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigurationLoadException(e);
        }
    }

    /**
     * Reads the file's basic attributes and builds a full source. With full path
     * "/home/u/conf/app.cfg" and base "/home/u", the substring is "/conf/app.cfg", the separator
     * strip gives "conf/app.cfg", and parentDirectoryName is "conf".
     */
    private static ConfigurationSource createConfigurationSourceForFile(String fullFilePath, String baseDirectory, Charset charset, EConfigurationSourceType sourceType) throws ConfigurationLoadException {
        try
        {
            File file = new File(fullFilePath);
            Path filePath = file.toPath();
            // Fails if the attributes cannot be read. The exception is wrapped with the full path
            // at the end of this method.
            BasicFileAttributes attrs = Files.readAttributes(filePath, BasicFileAttributes.class);

            String relativeFilePath;

            // Calculate relative path if base directory is provided
            if (baseDirectory != null && !baseDirectory.isEmpty() && fullFilePath.startsWith(baseDirectory))
            {
                relativeFilePath = fullFilePath.substring(baseDirectory.length());

                // Remove leading separator if present
                if (relativeFilePath.startsWith(File.separator))
                    relativeFilePath = relativeFilePath.substring(1);
            }
            else
            {
                // When the base is missing, empty or not a text prefix, the relative path falls
                // back to the full path.
                relativeFilePath = fullFilePath;
            }

            // Each timestamp is stored twice: as a Date and as epoch milliseconds taken from the
            // same attribute value.
            return ConfigurationSource.builder().type(sourceType).charset(charset).file(file).fullFilePath(fullFilePath).relativeFilePath(relativeFilePath).parentDirectoryName(file.getParent() != null ? new File(file.getParent()).getName() : null).fileCreationTime(new Date(attrs.creationTime().toMillis())).fileLastAccessTime(new Date(attrs.lastAccessTime().toMillis())).fileLastModifiedTime(new Date(attrs.lastModifiedTime().toMillis())).fileCreationMS(attrs.creationTime().toMillis()).fileLastAccessMS(attrs.lastAccessTime().toMillis()).fileLastModifiedMS(attrs.lastModifiedTime().toMillis()).build();
        }
        catch (Exception e)
        {
            throw new ConfigurationLoadException(e, fullFilePath);
        }
    }

    /**
     * Load a configuration file from an input stream.
     * This method allows loading from any input stream.
     * The stream is read with the charset of the given source.
     *
     * @param inputStream The input stream containing configuration data
     * @param source The source of the configuration data
     * @return The loaded configuration file
     * @throws ConfigurationLoadException If an error occurs during loading
     */
    public static ConfigurationFile load(InputStream inputStream, ConfigurationSource source) throws ConfigurationLoadException {
        if (inputStream == null)
            throw new IllegalArgumentException("Input stream cannot be null");

        if (source == null)
            throw new IllegalArgumentException("Configuration source cannot be null");

        // A new parser is created for every load, so no parser state is shared between calls.
        ConfigurationParser parser = new ConfigurationParser();

        // The reader decodes with the source's charset. Closing it also closes the caller's
        // stream, so the stream cannot be reused after this call.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, source.getCharset())))
        {
            return parser.parse(reader, source);
        }
        catch (Exception e)
        {
            // Every exception from reading or parsing, including one thrown by the parser itself,
            // is wrapped. The message names the source's full path, or "input stream" when it has
            // none.
            throw new ConfigurationLoadException(e, source.getFullFilePath() != null ? source.getFullFilePath() : "input stream");
        }
    }

    /**
     * Load a configuration file from a string content (single source).
     * The source will be a {@link EConfigurationSourceType#RAW_CONTENT}.
     *
     * @param content The raw content string containing configuration data
     * @return The loaded configuration file
     * @throws ConfigurationLoadException If an error occurs during loading
     */
    public static ConfigurationFile loadFromString(String content) throws ConfigurationLoadException {
        if (content == null)
            throw new IllegalArgumentException("Content cannot be null");

        // Delegates with the default charset, which is only recorded in the source.
        return loadFromString(content, CharsetDetector.DEFAULT_CHARSET);
    }

    /**
     * Load a configuration file from a string content (single source).
     * The source will be a {@link EConfigurationSourceType#RAW_CONTENT}.
     *
     * @param content The raw content string containing configuration data
     * @param charset The character set recorded in the configuration source
     * @return The loaded configuration file
     * @throws ConfigurationLoadException If an error occurs during loading
     */
    public static ConfigurationFile loadFromString(String content, Charset charset) throws ConfigurationLoadException {
        if (content == null)
            throw new IllegalArgumentException("Content cannot be null");

        if (charset == null)
            throw new IllegalArgumentException("Charset cannot be null");

        ConfigurationParser parser = new ConfigurationParser();

        // A StringReader reads text that is already decoded, so the charset plays no part in
        // reading and is only stored in the source.
        try (BufferedReader reader = new BufferedReader(new StringReader(content)))
        {
            ConfigurationSource source = new ConfigurationSource(EConfigurationSourceType.RAW_CONTENT, charset);
            return parser.parse(reader, source);
        }
        catch (Exception e)
        {
            // Failures are labelled "string content" because there is no path to report.
            throw new ConfigurationLoadException(e, "string content");
        }
    }

}
