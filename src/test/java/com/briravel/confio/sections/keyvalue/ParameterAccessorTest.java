/*
 * Checks the typed parameter accessors that wrap a KeyValueSection. Each reads a key through
 * getOrThrow, getOrNull or getOrDefault after checking it against rules added by chained calls
 * such as withScheme, withAllowedValues or withLengthRange. The shared section is loaded once from
 * a string and holds good and bad values for URIs, UUIDs and strings.
 */
package com.briravel.confio.sections.keyvalue;

import com.briravel.confio.ConfigurationFileLoader;
import com.briravel.confio.exceptions.ConfigurationParameterParseException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class ParameterAccessorTest {

    static final UUID ID = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");
    /**
     * Loaded once in load() and only read by the tests.
     */
    static KeyValueSection svc;

    @BeforeAll
    static void load() throws Exception {
        svc = ConfigurationFileLoader.loadFromString("[svc]\n"
                + "url = https://example.com/api\n"
                + "relative = /api\n"
                + "badurl = http://exa mple\n"
                + "id = " + ID + "\n"
                + "mode = fast\n"
                + "bad = nope\n"
                + "blank = \"   \"\n"
                + "name = \"  ab \"\n").getSection("svc", KeyValueSection.class);
    }

    /**
     * Runs the call, requires a ConfigurationParameterParseException and returns its message for
     * text checks.
     */
    private static String failure(org.junit.jupiter.api.function.Executable call) {
        return assertThrows(ConfigurationParameterParseException.class, call).getMessage();
    }

    @Test
    void readsValidatedUris() throws Exception {
        assertEquals(URI.create("https://example.com/api"), new UriParameterAccessor(svc).withScheme("https").getOrThrow("url"));
        // The later requireRelative replaces requireAbsolute, so "/api" passes; on its own,
        // requireAbsolute rejects it below.
        assertEquals(URI.create("/api"), new UriParameterAccessor(svc).requireAbsolute().requireRelative().getOrThrow("relative"));

        URI fallback = URI.create("https://fallback");
        // For URIs, a value that fails to parse or validate gives null or the default instead of
        // an exception.
        assertNull(new UriParameterAccessor(svc).getOrNull("badurl"));
        assertEquals(fallback, new UriParameterAccessor(svc).withScheme("https").getOrDefault("relative", fallback));
        // The accessor treats the whitespace-only value as empty, unlike the section's own
        // getters.
        assertEquals(fallback, new UriParameterAccessor(svc).getOrDefault("blank", fallback));
        // withName puts the name before the key in parentheses.
        assertTrue(failure(() -> new UriParameterAccessor(svc).withName("Service").withScheme("sip").getOrThrow("url"))
                .endsWith("Service (url): URI scheme 'https' does not match required scheme 'sip'"));
        assertTrue(failure(() -> new UriParameterAccessor(svc).requireAbsolute().getOrThrow("relative")).endsWith("URI must be absolute (have a scheme)"));
        assertTrue(failure(() -> new UriParameterAccessor(svc).getOrThrow("badurl")).contains("Bad URI value 'http://exa mple'"));
        assertTrue(failure(() -> new UriParameterAccessor(svc).getOrThrow("blank")).endsWith("Parameter is empty"));
        assertTrue(failure(() -> new UriParameterAccessor(svc).getOrThrow("missing")).endsWith("Parameter is missing"));
    }

    @Test
    void readsValidatedUuids() throws Exception {
        UUID fallback = UUID.randomUUID();
        assertEquals(ID, new UuidParameterAccessor(svc).getOrThrow("id"));
        // A malformed UUID gives null or the default; only getOrThrow reports it.
        assertNull(new UuidParameterAccessor(svc).getOrNull("bad"));
        assertEquals(fallback, new UuidParameterAccessor(svc).getOrDefault("bad", fallback));
        assertEquals(fallback, new UuidParameterAccessor(svc).getOrDefault("missing", fallback));
        assertTrue(failure(() -> new UuidParameterAccessor(svc).withName("Id").getOrThrow("bad")).contains("Bad UUID value 'nope'"));
        assertTrue(failure(() -> new UuidParameterAccessor(svc).getOrThrow("blank")).endsWith("Parameter is empty"));
    }

    @Test
    void readsValidatedStrings() throws Exception {
        // The accessor is reused across calls, so its rules apply to every read.
        StringParameterAccessor modes = new StringParameterAccessor(svc).withName("Mode").withAllowedValues("fast", "slow");
        assertEquals("fast", modes.getOrThrow("mode"));
        assertEquals("slow", modes.getOrDefault("bad", "slow"));
        // Unlike the URI and UUID accessors, a value outside the allowed set throws even from
        // getOrNull, while getOrDefault still falls back.
        assertTrue(failure(() -> modes.getOrNull("bad")).contains("String 'nope' is not in allowed values"));
        assertTrue(failure(() -> modes.getOrThrow("bad")).contains("String 'nope' is not in allowed values"));
        assertNull(modes.getOrNull("missing"));

        // Without trim the quoted spaces are kept, so the value is 5 characters long.
        assertEquals("  ab ", new StringParameterAccessor(svc).getOrThrow("name"));
        assertEquals("ab", new StringParameterAccessor(svc).trim().withLengthRange(2, 2).getOrNull("name"));
        // After trim, "ab" has length 2, below the minimum of 3.
        assertTrue(failure(() -> new StringParameterAccessor(svc).trim().withMinLength(3).getOrThrow("name"))
                .endsWith("String length 2 is less than minimum 3"));
        assertTrue(failure(() -> new StringParameterAccessor(svc).withMaxLength(3).getOrNull("name")).endsWith("String length 5 exceeds maximum 3"));
        // notBlank rejects the whitespace-only value, while trim followed by notEmpty reports it
        // as empty.
        assertTrue(failure(() -> new StringParameterAccessor(svc).notBlank().getOrThrow("blank")).endsWith("Parameter cannot be blank"));
        assertTrue(failure(() -> new StringParameterAccessor(svc).trim().notEmpty().getOrNull("blank")).endsWith("Parameter cannot be empty"));
        assertEquals("x", new StringParameterAccessor(svc).notBlank().getOrDefault("blank", "x"));
        // The whole value must match: the URL contains lowercase runs yet fails, while "nope"
        // passes.
        assertTrue(failure(() -> new StringParameterAccessor(svc).withPattern("[a-z]+").getOrThrow("url")).endsWith("does not match required pattern"));
        assertEquals("nope", new StringParameterAccessor(svc).withPattern("[a-z]+").getOrThrow("bad"));
        assertTrue(failure(() -> new StringParameterAccessor(svc).getOrThrow("missing")).endsWith("Parameter is missing"));
    }
}
