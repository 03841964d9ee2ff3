// Small working replacement, on loopback, for the icon and label servers (www.icons.example,
// www.iconlabels.example), written from the app's callers OnlineIconFragment and MyIconFragment.
// Serves stubs/data/icons.json, labels.json and the placeholder art in stubs/data/icons/.
package com.tellaza.quicktouch.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Icon lists by type, label and page (1-based), use counts kept in memory, the label list and the icon
 * pictures. Type 1 is a still picture (PNG), type 2 an animated one (GIF); 0 is the app's built-in icon.
 */
final class IconServer {

	private static final String LIST = "/gameadmin/api/quickTouchIconByTypeList/";
	private static final String USED = "/gameadmin/api/updateUsedNum/";
	private static final String LABELS = "/gameadmin/api/quickTouchIconLabelList/";
	private static final String[] FIELDS = {"id", "type", "icon", "cost", "used_num", "zh_CN", "en_GB"};
	private static JSONArray icons;
	private static JSONArray labels;

	private IconServer() {
	}

	static synchronized void load() {
		icons = JSON.parseArray(StubServers.read("icons.json"));
		labels = JSON.parseArray(StubServers.read("labels.json"));
	}

	static synchronized int usedNum(int id) {
		JSONObject icon = find(id);
		return icon == null ? -1 : icon.getIntValue("used_num");
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith(LIST)) {
			list(ex, path.substring(LIST.length()).replace("/", ""), StubServers.query(ex));
		} else if (path.startsWith(USED)) {
			JSONObject icon = find(Integer.parseInt(path.substring(USED.length()).replace("/", "")));
			if (!"POST".equals(ex.getRequestMethod()) || icon == null) {
				StubServers.send(ex, icon == null ? 404 : 405, "text/plain", new byte[0]);
				return;
			}
			icon.put("used_num", icon.getIntValue("used_num") + 1);
			StubServers.json(ex, answer(icon.get("used_num")));
		} else if (path.equals(LABELS)) {
			StubServers.json(ex, answer(labels));
		} else {
			String art = null;
			for (Object o : icons) {
				JSONObject icon = (JSONObject) o;
				if (path.equals(URI.create(icon.getString("icon")).getPath())) art = "icons/" + icon.getString("art");
			}
			StubServers.image(ex, art);
		}
	}

	/** {"rows":[...],"total":N}: the icons of the type and label (empty = all), page by page. */
	private static void list(HttpExchange ex, String type, Map<String, String> q) throws IOException {
		String labelId = q.getOrDefault("labelId", "");
		int rows = Integer.parseInt(q.getOrDefault("rows", "30"));
		int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
		List<JSONObject> hits = new ArrayList<>();
		for (Object o : icons) {
			JSONObject icon = (JSONObject) o;
			if ((type.isEmpty() || type.equals(icon.getString("type")))
					&& (labelId.isEmpty() || labelId.equals(icon.getString("labelId")))) hits.add(icon);
		}
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * rows; i < Math.min(hits.size(), page * rows); i++) {
			JSONObject row = new JSONObject(true);
			for (String field : FIELDS) row.put(field, hits.get(i).get(field));
			out.add(row);
		}
		JSONObject result = new JSONObject(true);
		result.put("rows", out);
		result.put("total", hits.size());
		StubServers.json(ex, result);
	}

	private static JSONObject answer(Object data) {
		JSONObject result = new JSONObject(true);
		result.put("success", true);
		result.put("data", data);
		result.put("message", "");
		return result;
	}

	private static JSONObject find(int id) {
		for (Object o : icons) {
			if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
		}
		return null;
	}
}
