/*
 * Drives ConfigurationParser directly on in-memory text. It checks how dotted section ids are
 * linked into parent and child sections under each ESectionInheritanceType. It also checks how
 * builders registered on the parser's SectionBuilderFactory decide the section class a name
 * produces. The factory is changed step by step between parses, so later assertions depend on the
 * registrations made before them.
 */
package com.briravel.confio;

import com.briravel.confio.sections.AbstractSectionBuilder;
import com.briravel.confio.sections.Section;
import com.briravel.confio.sections.SectionBuilderFactory;
import com.briravel.confio.sections.keyvalue.KeyValueAbstractSection;
import com.briravel.confio.sections.keyvalue.KeyValueSection;
import com.briravel.confio.sections.keyvalue.KeyValueSectionBuilder;
import com.briravel.confio.sections.keyvalue.exampl.UppercaseSectionBuilder;
import com.briravel.confio.sections.text.TextSection;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ConfigurationParserTest {

    private static ConfigurationFile parse(ConfigurationParser parser, String content) throws IOException {
        return parser.parse(new BufferedReader(new StringReader(content)));
    }

    /**
     * A new parser is made for each call, so the inheritance type set here does not carry over.
     */
    private static ConfigurationFile parse(ESectionInheritanceType type, String content) throws IOException {
        ConfigurationParser parser = new ConfigurationParser();
        parser.setInheritanceType(type);
        return parse(parser, content);
    }

    @Test
    void linksNestedSectionsInEveryInheritanceMode() throws Exception {
        // When the parent is declared first, every mode must link the sections the same way.
        for (ESectionInheritanceType type : ESectionInheritanceType.values()) {
            ConfigurationFile config = parse(type, "[db]\nhost = a\n[db.replica]\nhost = b\n");
            Section db = config.getSection("db");
            Section replica = config.getSection("db.replica");

            // The child is reachable by its last part, by its full id and by its class.
            assertSame(replica, db.getSubsection("replica"), type.name());
            assertSame(replica, db.getSubsection(SectionId.fromString("db.replica")), type.name());
            assertSame(replica, db.getSubsection("replica", KeyValueSection.class), type.name());
            assertTrue(db.hasSubsection("replica") && db.hasSubsection(SectionId.fromParts("db", "replica")), type.name());
            assertEquals(1, db.getSubsections().size(), type.name());
            assertSame(db, replica.getParent(), type.name());
            assertEquals("b", ((KeyValueSection) replica).getParameter("host"));
            // Subsections are still listed among the section names, and the general section is
            // not.
            assertEquals(2, config.getSectionNames().size(), type.name());
            // getOrderedSections exists only on the implementation class, hence the cast; it lists
            // the sections in file order.
            assertEquals(List.of(db, replica), ((ConfigurationFileImpl) config).getOrderedSections(), type.name());
        }
    }

    @Test
    void inheritanceModesDifferOnAChildDeclaredBeforeItsParent() throws Exception {
        // The child a.b is declared before its parent a, which is where the modes differ.
        String content = "[a.b]\n[a]\n";

        ConfigurationFile strict = parse(ESectionInheritanceType.STRICT_SEQUENTIAL, content);
        // In strict order a is not yet known when a.b is read, so a.b falls back to the general
        // section, and a itself gets no parent.
        assertSame(strict.getGeneralSection(), strict.getSection("a.b").getParent());
        assertNull(strict.getSection("a").getParent());

        ConfigurationFile declaration = parse(ESectionInheritanceType.DECLARATION_ORDER, content);
        // Declaration order leaves a.b unlinked, while a, declared later, is placed under the
        // general section.
        assertNull(declaration.getSection("a.b").getParent());
        assertSame(declaration.getGeneralSection(), declaration.getSection("a").getParent());

        // The cast picks the overload. A null type links a.b to a even though a comes later.
        ConfigurationFile free = parse((ESectionInheritanceType) null, content);
        assertSame(free.getSection("a"), free.getSection("a.b").getParent());
        assertNull(free.getSection("a").getParent());
    }

    @Test
    void customBuildersApplyToTheirSections() throws Exception {
        ConfigurationParser parser = new ConfigurationParser();
        SectionBuilderFactory factory = parser.getSectionBuilderFactory();
        String content = "[loud]\nkey = value\n[calm]\nkey = value\n[note]\nhello\n";

        // A builder class registered for one name applies only to that section: loud gets
        // upper-cased keys, values and content, while calm stays as written.
        factory.registerBuilder("loud", UppercaseSectionBuilder.class);
        ConfigurationFile config = parse(parser, content);
        KeyValueAbstractSection loud = config.getSection("loud", KeyValueAbstractSection.class);
        assertEquals("VALUE", loud.getParameter("KEY"));
        assertEquals("KEY = VALUE", loud.getContent());
        assertEquals("value", config.getSection("calm", KeyValueSection.class).getParameter("key"));

        // A constructor reference works like a class, and unregistering restores the default
        // builder for that name.
        factory.registerBuilder("calm", UppercaseSectionBuilder::new);
        assertEquals("VALUE", parse(parser, content).getSection("calm", KeyValueAbstractSection.class).getParameter("KEY"));
        factory.unregisterBuilder("calm");
        assertEquals("value", parse(parser, content).getSection("calm", KeyValueSection.class).getParameter("key"));

        // The default factory covers every unregistered name. Still, a section without '=' lines
        // comes out as a TextSection with its text unchanged.
        factory.setDefaultBuilderFactory(UppercaseSectionBuilder::new);
        config = parse(parser, content);
        assertEquals("VALUE", config.getSection("calm", KeyValueAbstractSection.class).getParameter("KEY"));
        assertEquals("hello", config.getSection("note", TextSection.class).getText());

        // Clearing the custom builders and restoring the default class brings back plain
        // KeyValueSection parsing for loud too.
        factory.clearCustomBuilders();
        factory.setDefaultBuilderClass(KeyValueSectionBuilder.class);
        assertEquals("value", parse(parser, content).getSection("loud", KeyValueSection.class).getParameter("key"));

        // A builder class needs a public (String) constructor.
        assertThrows(RuntimeException.class, () -> factory.registerBuilder("x", AbstractSectionBuilder.class));
    }
}
