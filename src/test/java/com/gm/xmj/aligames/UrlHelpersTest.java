/*
 * Unit tests pin down the query and address helpers of UrlUtils and UrlUtil by passing fixed URLs
 * and comparing the returned maps and strings; they run under Robolectric, which supplies Android
 * framework classes on the JVM.
 */
package com.gm.xmj.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.alletia.nga.inner.UrlUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlHelpersTest {

    @Test
    public void urlUtilsReadsTheQueryBetweenTheFirstAndSecondQuestionMark() {
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "1");
        expected.put("b", "");
        expected.put("c", "1");
        // Only the text between the first and second question marks is read: the empty pair from
        // && adds no key, a bare key maps to an empty string, c=1=2 keeps 1, and y=3 is dropped.
        assertEquals(expected, UrlUtils.URLRequest("https://g.example/p?a=1&&b&c=1=2?y=3"));
        assertTrue(UrlUtils.URLRequest("https://g.example/p?").isEmpty());
        // The leading space is trimmed and the whole page part lower-cased, while a URL with no
        // query gives null.
        assertEquals("https://g.example/p", UrlUtils.UrlPage(" HTTPS://G.example/P?a=1"));
        assertNull(UrlUtils.UrlPage("https://g.example/p"));
    }

    @Test
    public void urlUtilAppendsBeforeTheFragmentAndParsesDecodedValues() {
        assertEquals("a?k=v", UrlUtil.appendParam("a", "k", "v"));
        assertEquals("a?x=1&k=v", UrlUtil.appendParam("a?x=1", "k", "v"));
        assertEquals("a?x=1&k=v#f", UrlUtil.appendParam("a?x=1#f", "k", "v"));
        // With no query, the parameter still goes before the '#', and a '?' inside the fragment is
        // not taken as a query.
        assertEquals("a?k=v#f", UrlUtil.appendParam("a#f", "k", "v"));
        assertEquals("a?k=v#f?x", UrlUtil.appendParam("a#f?x", "k", "v"));
        // An empty value leaves the address unchanged.
        assertEquals("a", UrlUtil.appendParam("a", "k", ""));

        assertEquals("h.example", UrlUtil.getHost("https://h.example/p"));
        assertEquals("", UrlUtil.getHost(""));
        assertNull(UrlUtil.getHost("relative/path"));

        Map<String, String> expected = new HashMap<>();
        expected.put("a", " b");
        expected.put("c", "");
        // Values are percent-decoded and the first of repeated keys wins, so a stays " b" rather
        // than 2.
        assertEquals(expected, UrlUtil.parseQueryParams("https://h.example/p?a=%20b&a=2&c="));
        assertTrue(UrlUtil.parseQueryParams("").isEmpty());
    }
}
