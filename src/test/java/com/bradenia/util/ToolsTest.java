/*
 * Checks that jsonArrayToList keeps only the JSON objects from a mixed array, turns their values
 * into strings, and returns an empty list for null.
 */
package com.bradenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradenia.AppTestBase;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;

public class ToolsTest extends AppTestBase {

	@Test
	public void jsonArrayToListKeepsOnlyObjectsWithValuesAsText() throws Exception {
		List<Map<String, String>> l = Tools.jsonArrayToList(new JSONArray("[{\"xh\":9,\"wsbt\":\"判决书\"},\"x\",3,null,{\"b\":true}]"));
		// Of the five elements only the two objects count; the string, the number and the null are
		// dropped.
		assertEquals(2, l.size());
		assertEquals("9", l.get(0).get("xh"));
		assertEquals("判决书", l.get(0).get("wsbt"));
		assertEquals("true", l.get(1).get("b"));
		assertTrue(Tools.jsonArrayToList(null).isEmpty());
	}
}
