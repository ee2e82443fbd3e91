/*
 * Exercises ConfigurationFileLoader from end to end. Each load overload reads from files in a
 * temporary directory, classpath resources or streams, and each must yield the same global and
 * sectioned parameters. Each failure must surface as a ConfigurationLoadException whose filename,
 * message, initial exception and flags say what went wrong. Several cases pin exact message text,
 * so rewording the loader or its exceptions breaks them.
 */
package com.briravel.confio;

import com.briravel.confio.exceptions.ConfigurationLoadException;
import com.briravel.confio.exceptions.ConfigurationParameterParseException;
import com.briravel.confio.sections.keyvalue.KeyValueSection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ConfigurationFileLoaderTest {

    /**
     * JUnit gives each test its own temporary directory, so files written here do not carry over
     * between tests.
     */
    @TempDir
    Path dir;

    /**
     * Reads a parameter from a named section, so every case also checks that section headers were
     * parsed, not only the global lines.
     */
    private static String dbHost(ConfigurationFile config) {
        return config.getSection("db", KeyValueSection.class).getParameter("host");
    }

    @Test
    void loadsFileByEveryPathForm() throws Exception {
        Path file = dir.resolve("app.conf");
        // Not valid UTF-8, so only a detected ISO-8859-1 reads "café".
        Files.write(file, "name = café\n[db]\nhost = localhost\n".getBytes(StandardCharsets.ISO_8859_1));
        Charset latin1 = StandardCharsets.ISO_8859_1;

        // Two overloads get no charset and must find ISO-8859-1 themselves. The last one passes
        // the file's own directory as base, which is accepted because that directory contains the
        // file.
        List<ConfigurationFile> configs = List.of(
                ConfigurationFileLoader.load(file.toString()),
                ConfigurationFileLoader.load(file.toString(), latin1),
                ConfigurationFileLoader.load(file),
                ConfigurationFileLoader.load(file, latin1),
                ConfigurationFileLoader.load(file, dir, latin1));
        for (ConfigurationFile config : configs) {
            assertEquals("café", config.getGlobalParameter("name"));
            assertEquals("localhost", dbHost(config));
        }

        // A byte order mark is not part of the first key.
        Path bom = Files.write(dir.resolve("bom.conf"), "\uFEFFname = demo\n".getBytes(StandardCharsets.UTF_8));
        // The file is UTF-8 and is loaded with no charset, so this passes only if the mark is both
        // detected and stripped.
        assertEquals("demo", ConfigurationFileLoader.load(bom).getGlobalParameter("name"));
    }

    @Test
    void loadsEmbeddedResourceByNameAndRelativeToClass() throws Exception {
        // A bare name is a classpath path. A name given with a class is resolved inside that
        // class's package, as the missing-resource test below shows.
        List<ConfigurationFile> configs = List.of(
                ConfigurationFileLoader.loadFromEmbeddedResource("com/briravel/confio/embedded.conf"),
                ConfigurationFileLoader.loadFromEmbeddedResource("com/briravel/confio/embedded.conf", StandardCharsets.UTF_8),
                ConfigurationFileLoader.loadFromEmbeddedResource(getClass(), "embedded.conf"),
                ConfigurationFileLoader.loadFromEmbeddedResource(getClass(), "embedded.conf", StandardCharsets.UTF_8));
        for (ConfigurationFile config : configs) {
            assertEquals("embedded", config.getGlobalParameter("name"));
            assertEquals("localhost", dbHost(config));
        }
    }

    @Test
    void loadsFromInputStream() throws Exception {
        byte[] utf8 = "[db]\nhost = héte\n".getBytes(StandardCharsets.UTF_8);
        assertEquals("héte", dbHost(ConfigurationFileLoader.load(new ByteArrayInputStream(utf8))));
        // With no source type, or with RAW_CONTENT, the bytes are read as UTF-8, so "héte"
        // survives its two-byte encoding.
        assertEquals("héte", dbHost(ConfigurationFileLoader.load(new ByteArrayInputStream(utf8), EConfigurationSourceType.RAW_CONTENT)));

        byte[] latin1 = "[db]\nhost = héte\n".getBytes(StandardCharsets.ISO_8859_1);
        // The source carries the charset, so Latin-1 bytes decode correctly when it is given
        // explicitly.
        ConfigurationSource source = new ConfigurationSource(EConfigurationSourceType.EXTERNAL_FILE, StandardCharsets.ISO_8859_1);
        assertEquals("héte", dbHost(ConfigurationFileLoader.load(new ByteArrayInputStream(latin1), source)));
    }

    @Test
    void missingOrEmptyPathIsReported() {
        Path missing = dir.resolve("missing.conf");
        // A missing file is reported by its path string and is not counted as a file access error.
        ConfigurationLoadException e = assertThrows(ConfigurationLoadException.class, () -> ConfigurationFileLoader.load(missing));
        assertEquals(missing.toString(), e.getFilename());
        assertTrue(e.getMessage().contains("does not exist"), e.getMessage());
        assertFalse(e.isFileAccessError());

        // A blank path is rejected as an argument error, not as a ConfigurationLoadException.
        assertThrows(IllegalArgumentException.class, () -> ConfigurationFileLoader.load("  "));
    }

    @Test
    void baseDirectoryMustContainTheFile() throws Exception {
        Path file = Files.writeString(dir.resolve("app.conf"), "a = 1\n");
        Path other = Files.createDirectory(dir.resolve("other"));
        // The base directory is a sibling of the file, not an ancestor, so the load is refused.
        ConfigurationLoadException e = assertThrows(ConfigurationLoadException.class,
                () -> ConfigurationFileLoader.load(file, other, StandardCharsets.UTF_8));
        assertTrue(e.getMessage().contains("is not a parent directory"), e.getMessage());
    }

    @Test
    void missingEmbeddedResourceIsReported() {
        ConfigurationLoadException byName = assertThrows(ConfigurationLoadException.class,
                () -> ConfigurationFileLoader.loadFromEmbeddedResource("no/such.conf"));
        assertEquals("no/such.conf", byName.getFilename());

        ConfigurationLoadException byClass = assertThrows(ConfigurationLoadException.class,
                () -> ConfigurationFileLoader.loadFromEmbeddedResource(getClass(), "such.conf"));
        // The relative name gets the test class's package path as prefix, and the message names
        // that expected location.
        assertEquals("com/briravel/confio/such.conf", byClass.getFilename());
        assertTrue(byClass.getMessage().contains("Expected location: 'com/briravel/confio/such.conf'"), byClass.getMessage());
    }

    @Test
    void loadErrorsSayWhatWentWrong() throws IOException {
        // Opening a directory fails with an IOException, which is kept as the initial exception
        // and counts as a file access error.
        ConfigurationLoadException e = assertThrows(ConfigurationLoadException.class, () -> ConfigurationFileLoader.load(dir));
        assertTrue(e.isFileAccessError());
        assertInstanceOf(IOException.class, e.getInitialException());
        assertFalse(e.hasParseException());
        assertTrue(e.getMessage().startsWith("Error occurred while loading configuration file '" + dir + "': "), e.getMessage());

        // A failure without a message is still passed on.
        IOException silent = new IOException();
        // The stream fails on its first read, before any line is parsed.
        ConfigurationLoadException fromStream = assertThrows(ConfigurationLoadException.class,
                () -> ConfigurationFileLoader.load(new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw silent;
                    }
                }));
        assertSame(silent, fromStream.getInitialException());

        // With a null parameter name the message shows the quoted key and section.
        ConfigurationParameterParseException cause = new ConfigurationParameterParseException("db", "db.port", null, "bad");
        assertEquals("Unable to parse parameter 'db.port' in section 'db': bad", cause.getMessage());
        // Wrapping a parse exception makes it a parse error rather than an access error. The
        // message is the load prefix followed by the cause's message.
        ConfigurationLoadException wrapped = new ConfigurationLoadException(cause, "app.conf");
        assertTrue(wrapped.hasParseException());
        assertFalse(wrapped.isFileAccessError());
        assertEquals("Error occurred while loading configuration file 'app.conf': " + cause.getMessage(), wrapped.getMessage());
    }

    @Test
    void invalidSectionIdFailsTheLoad() {
        ConfigurationLoadException e = assertThrows(ConfigurationLoadException.class,
                () -> ConfigurationFileLoader.loadFromString("a = 1\n[ . ]\nb = 2\n"));
        assertEquals("string content", e.getFilename());
        // The IllegalArgumentException sits two causes below the initial exception.
        assertInstanceOf(IllegalArgumentException.class, e.getInitialException().getCause().getCause());
        // Only the builder failure's message follows the prefix, not the
        // IllegalArgumentException's text.
        assertEquals("Error occurred while loading configuration file 'string content': "
                + "Failed to create default builder instance for section: .", e.getMessage());
    }
}
