/*
 * Checks what a loaded ConfigurationFile exposes: the general section and its global parameters,
 * lookup of named sections, and how key-value lines split into parameters, content lines and raw
 * lines. It also covers how empty and missing parameters follow EmptyParameterBehaviour, and the
 * text helpers of TextSection. All input is loaded from strings through loadFromString, so no
 * files are involved.
 */
package com.briravel.confio;

import com.briravel.confio.exceptions.ConfigurationParameterParseException;
import com.briravel.confio.sections.Section;
import com.briravel.confio.sections.keyvalue.KeyValueAbstractSection.EmptyParameterBehaviour;
import com.briravel.confio.sections.keyvalue.KeyValueSection;
import com.briravel.confio.sections.text.TextSection;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class ConfigurationFileTest {

    /**
     * One global parameter, then a db section with a trailing # comment and a quoted value holding
     * a space. Last comes a motd section with no '=' line, which therefore becomes a TextSection.
     */
    static final String SAMPLE = "name = demo\n[db]\nhost = localhost # primary\nuser = \"admin user\"\n[motd]\nWelcome\n";

    @Test
    void loadsFromString() throws Exception {
        // SAMPLE is plain ASCII, so the ISO-8859-1 overload must give the same result.
        for (ConfigurationFile config : List.of(ConfigurationFileLoader.loadFromString(SAMPLE),
                ConfigurationFileLoader.loadFromString(SAMPLE, StandardCharsets.ISO_8859_1))) {
            assertEquals("demo", config.getGlobalParameter("name"));
            KeyValueSection db = assertInstanceOf(KeyValueSection.class, config.getSection("db"));
            assertEquals("localhost", db.getParameter("host"));
            assertEquals("admin user", db.getParameter("user"));
            assertEquals("Welcome", assertInstanceOf(TextSection.class, config.getSection("motd")).getLine(0));
        }
    }

    @Test
    void readsGeneralSectionAndGlobalParameters() throws Exception {
        ConfigurationFile config = ConfigurationFileLoader.loadFromString(SAMPLE);
        assertTrue(config.getGeneralSection().isRoot());
        assertTrue(config.hasGlobalParameter("name"));
        // host belongs to db, and global lookups only see the general section.
        assertFalse(config.hasGlobalParameter("host"));
        assertEquals("demo", config.getGlobalParameter("name"));
        assertNull(config.getGlobalParameter("host"));
        assertEquals("fallback", config.getGlobalParameter("host", "fallback"));
        assertEquals(Map.of("name", "demo"), config.getGlobalParameters());

        // Without any line before the first header the general section is an empty key-value one.
        ConfigurationFile noGlobals = ConfigurationFileLoader.loadFromString("[db]\nhost = a\n");
        assertEquals(SectionType.KEY_VALUE, noGlobals.getGeneralSection().getType());
        assertTrue(noGlobals.getGlobalParameters().isEmpty());

        // Plain lines before the first header make the general section a text section.
        ConfigurationFile textGlobals = ConfigurationFileLoader.loadFromString("Welcome\n[db]\n");
        // A text general section has no parameters, so each global getter answers as if none were
        // set rather than failing.
        assertFalse(textGlobals.hasGlobalParameter("name"));
        assertNull(textGlobals.getGlobalParameter("name"));
        assertEquals("fallback", textGlobals.getGlobalParameter("name", "fallback"));
        assertTrue(textGlobals.getGlobalParameters().isEmpty());
    }

    @Test
    void looksSectionsUp() throws Exception {
        ConfigurationFile config = ConfigurationFileLoader.loadFromString(SAMPLE);
        assertTrue(config.hasSection("db"));
        assertFalse(config.hasSection("nope"));
        assertNull(config.getSection("nope"));
        // The typed lookup returns the same instance when the class matches, and null, not an
        // exception, when it does not.
        assertSame(config.getSection("db"), config.getSection("db", KeyValueSection.class));
        assertNull(config.getSection("db", TextSection.class));
        // Names come in file order and leave out the general section.
        assertEquals(List.of("db", "motd"), config.getSectionNames());
        assertEquals(List.of("db", "motd"), List.copyOf(config.getSections().keySet()));
    }

    @Test
    void parsesKeyValueLines() throws Exception {
        // Covers ';' and '#' trailing comments, a comment-only line, an empty value, quoted
        // spaces, a line with no '=', a key that is not accepted and a repeated key.
        ConfigurationFile config = ConfigurationFileLoader.loadFromString("[kv]\n"
                + "a = 1 ; first\n"
                + "; a comment line\n"
                + "b = 'single'   # hash\n"
                + "c =\n"
                + "d = \"  ab \"\n"
                + "not a parameter\n"
                + "bad-key = x\n"
                + "a = 2\n");
        KeyValueSection kv = config.getSection("kv", KeyValueSection.class);

        // The repeated key a ends as "2" yet stays first in order. c is present but empty, and d
        // keeps the spaces inside its quotes.
        assertEquals(Map.of("a", "2", "b", "single", "c", "", "d", "  ab "), kv.getParameters());
        assertEquals(List.of("a", "b", "c", "d"), List.copyOf(kv.getParameters().keySet()));
        assertTrue(kv.hasParameter("c"));
        // bad-key = x is not stored as a parameter, though its line stays in the content.
        assertFalse(kv.hasParameter("bad-key"));
        assertEquals("none", kv.getParameter("zzz", "none"));
        // Content lines drop comment-only lines and trailing comments but keep lines that are not
        // parameters.
        assertEquals(List.of("a = 1", "b = 'single'", "c =", "d = \"  ab \"", "not a parameter", "bad-key = x", "a = 2"),
                kv.getContentLines());
        assertEquals(String.join(System.lineSeparator(), kv.getContentLines()), kv.getContent());
        assertEquals(List.of("[kv]", "a = 1 ; first", "; a comment line", "b = 'single'   # hash"), kv.getRawLines().subList(0, 4));
        // Nine raw lines: the header plus all eight lines under it, the comment line included.
        assertEquals(9, kv.getRawLines().size());
    }

    @Test
    void emptyAndMissingParametersFollowTheBehaviour() throws Exception {
        KeyValueSection db = ConfigurationFileLoader.loadFromString("[db]\nempty =\nspaces = \"  \"\n")
                .getSection("db", KeyValueSection.class);

        // A missing parameter never reaches the behaviour, so even THROW_EXCEPTION gives null or
        // the default.
        assertNull(db.getParameterOrNull("missing", null, EmptyParameterBehaviour.THROW_EXCEPTION));
        assertEquals("dflt", db.getParameterOrDefault("missing", null, "dflt", EmptyParameterBehaviour.THROW_EXCEPTION));
        assertNull(db.getParameterOrDefault("empty", null, "dflt", EmptyParameterBehaviour.RETURN_NULL));
        assertEquals("dflt", db.getParameterOrDefault("empty", null, "dflt", EmptyParameterBehaviour.RETURN_DEFAULT_VALUE));
        // Quoted spaces give a whitespace-only value, which is not empty and so is returned as it
        // is.
        assertEquals("  ", db.getParameterOrThrow("spaces", null, EmptyParameterBehaviour.THROW_EXCEPTION));

        // getParameterOrThrow fails on a missing key whatever the behaviour.
        ConfigurationParameterParseException missing = assertThrows(ConfigurationParameterParseException.class,
                () -> db.getParameterOrThrow("port", null, EmptyParameterBehaviour.RETURN_NULL));
        assertEquals("Unable to parse parameter 'port' in section 'db': Parameter is missing", missing.getMessage());
        ConfigurationParameterParseException empty = assertThrows(ConfigurationParameterParseException.class,
                () -> db.getParameterOrNull("empty", "Empty value", EmptyParameterBehaviour.THROW_EXCEPTION));
        // Given a parameter name, the message shows it followed by the key in parentheses, instead
        // of the quoted key.
        assertEquals("Unable to parse parameter Empty value (empty) in section 'db': Parameter is empty", empty.getMessage());
    }

    @Test
    void readsTextSections() throws Exception {
        // The # line is a comment, so only two text lines remain.
        Section section = ConfigurationFileLoader.loadFromString("[motd]\nWelcome to\n# note\nthe server\n").getSection("motd");
        TextSection motd = assertInstanceOf(TextSection.class, section);
        String nl = System.lineSeparator();

        assertEquals("Welcome to" + nl + "the server", motd.getText());
        assertEquals(2, motd.getLineCount());
        assertFalse(motd.isEmpty());
        assertEquals("the server", motd.getLine(1));
        // An index past the end gives null rather than an exception.
        assertNull(motd.getLine(2));
        assertEquals(1, motd.findLine("server"));
        assertEquals(-1, motd.findLine("absent"));
        // findLines matches a regular expression: "r$" hits only the line that ends in r.
        assertArrayEquals(new int[] {0, 1}, motd.findLines("e"));
        assertArrayEquals(new int[] {1}, motd.findLines("r$"));
        // Out-of-range bounds are clamped and the end is exclusive, so (1, 1) is empty.
        assertEquals(List.of("Welcome to", "the server"), motd.getLines(-3, 99));
        assertEquals(List.of(), motd.getLines(1, 1));
        // A negative start is clamped to 0.
        assertEquals("Welcome", motd.substring(-1, 7));
        // The text joins lines with the platform separator, so a search can span lines.
        assertTrue(motd.contains("to" + nl + "the"));
        assertTrue(motd.matches("(?s)Welcome.*server"));
        assertArrayEquals(new String[] {"Welcome", "to", "the", "server"}, motd.split("\\s+"));
    }
}
