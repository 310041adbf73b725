package com.dorvadex.ddRead.monitor;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FileFilterRegistryTest {

    /**
     * Builds a rule from a pattern and a type code. fromCode maps the code, and an unknown code
     * such as 9 gives null.
     */
    private static FileFilterRegistry.FileFilterRule rule(String pattern, int code) {
        FileFilterRegistry.FileFilterRule rule = new FileFilterRegistry.FileFilterRule();
        rule.pattern = pattern;
        rule.type = FileFilterRegistry.FileFilterType.fromCode(code);
        return rule;
    }

    @Test
    public void eachLookupFindsTheFirstRuleOfItsTypeForThatExactPath() {
        FileFilterRegistry registry = new FileFilterRegistry();
        // sizeRule is added first and shares its path with two type 2 rules. findFileRule must
        // still pick the first type 2 rule, so each lookup filters by type before taking the
        // earliest match.
        FileFilterRegistry.FileFilterRule sizeRule = rule("cache/books.db", 3);
        FileFilterRegistry.FileFilterRule first = rule("cache/books.db", 2);
        FileFilterRegistry.FileFilterRule second = rule("cache/books.db", 2);
        FileFilterRegistry.FileFilterRule extRule = rule("fonts/a.ttf", 4);
        FileFilterRegistry.FileFilterRule sizeExtRule = rule("logs/x.log", 5);
        registry.addRule(sizeRule);
        registry.addRule(first);
        registry.addRule(second);
        registry.addRule(extRule);
        registry.addRule(sizeExtRule);

        assertSame(first, registry.findFileRule("cache/books.db"));
        assertSame(sizeRule, registry.findLimitSizeRule("cache/books.db"));
        assertSame(extRule, registry.findLimitExtRule("fonts/a.ttf"));
        assertSame(sizeExtRule, registry.findLimitSizeExtRule("logs/x.log"));
        // Matching is exact and case sensitive, so "BOOKS" finds nothing. A path that has rules
        // only of other types gives null.
        assertNull(registry.findFileRule("cache/BOOKS.db"));
        assertNull(registry.findLimitExtRule("cache/books.db"));
        assertNull(FileFilterRegistry.FileFilterType.fromCode(9));
    }

    @Test
    public void aCountRuleCoversThePathsUnderItsPrefix() {
        FileFilterRegistry registry = new FileFilterRegistry();
        // Count rules (code 1) match by prefix. "books/a.epub" must find the books/ rule even
        // though fonts/ was added first.
        FileFilterRegistry.FileFilterRule fonts = rule("fonts/", 1);
        FileFilterRegistry.FileFilterRule books = rule("books/", 1);
        registry.addRule(fonts);
        registry.addRule(books);

        assertSame(books, registry.findCountRule("books/a.epub"));
        assertSame(fonts, registry.findCountRule("fonts/a.ttf"));
        assertNull(registry.findCountRule("cache/a.db"));
    }
}
