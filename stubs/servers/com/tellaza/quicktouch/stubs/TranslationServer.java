// Small working replacement, on loopback over HTTPS, for the translation server (translate.google.cn),
// written from the app's caller TranslationService. A plain stand-in: it translates nothing, it marks
// each sentence with the target language.
package com.tellaza.quicktouch.stubs;

import com.alibaba.fastjson.JSONArray;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /translate_a/single?hl=..&q=.. answers [[["[hl] sentence","sentence"],...]], one segment per
 * sentence of q (each keeps its end marks and the spaces after them, so the segments join back to q).
 */
final class TranslationServer {

	private static final Pattern SENTENCE = Pattern.compile("(?s).+?([.!?。！？]+\\s*|\\z)");

	private TranslationServer() {
	}

	static void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = StubServers.query(ex);
		String hl = q.getOrDefault("hl", "");
		JSONArray segments = new JSONArray();
		Matcher m = SENTENCE.matcher(q.getOrDefault("q", ""));
		while (m.find()) {
			segments.add(new JSONArray(Arrays.<Object>asList("[" + hl + "] " + m.group(), m.group())));
		}
		StubServers.json(ex, new JSONArray(Arrays.<Object>asList(segments)));
	}
}
