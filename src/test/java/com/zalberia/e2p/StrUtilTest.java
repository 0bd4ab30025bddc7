/*
 * Unit tests for two StrUtil helpers: splitting name/value strings on separators that are regex
 * metacharacters, and the abbreviated exception trace.
 */
package com.zalberia.e2p;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberia.e2p.lib.StrUtil;
import java.util.Map;
import org.junit.jupiter.api.Test;

class StrUtilTest {

    @Test
    void nameValuePairsSplitAtRegexMetacharactersAsPlainCharacters() {
        // As regex characters, '.' would match any character and '|' would mean alternation. Taken
        // as plain characters, "a.1|b.2" gives {a=1, b=2}.
        assertEquals(Map.of("a", "1", "b", "2"), StrUtil.convertNameValuePairStringToMap("a.1|b.2", '.', '|'));
    }

    @Test
    void abbreviatedTraceKeepsTheCausesAndDropsOtherFrames() {
        String trace = StrUtil.dumpExceptionToString(new IllegalStateException("outer", new RuntimeException("inner")), true);
        assertTrue(trace.contains("SHORT TRACE:\njava.lang.IllegalStateException: outer\n"), trace);
        assertTrue(trace.contains("Caused by: java.lang.RuntimeException: inner"), trace);
        // No "\tat " stack frame lines may remain, but the cause chain must.
        assertFalse(trace.contains("\tat "), trace);
    }
}
