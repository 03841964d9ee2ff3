// Small working replacement, on loopback, for the wallpaper server (lab.zuimeia.com), written from the
// app's caller OnlineWapperFragment. Serves stubs/data/wallpapers.json and the placeholder art in
// stubs/data/wallpapers/.
package com.tellaza.quicktouch.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

/**
 * Wallpaper pages, newest first: page_size entries published at or before "time" (epoch seconds of a
 * pub_time at 00:00:00 in this JVM's zone; empty = from the newest), and the pictures under base_url.
 */
final class WallpaperServer {

	private static final String PAGE = "/wallpaper/category/1/";
	private static String baseUrl;
	private static JSONArray images;

	private WallpaperServer() {
	}

	static synchronized void load() {
		JSONObject data = JSON.parseObject(StubServers.read("wallpapers.json"));
		baseUrl = data.getString("base_url");
		images = data.getJSONArray("images");
		images.sort((a, b) -> ((JSONObject) b).getString("pub_time").compareTo(((JSONObject) a).getString("pub_time")));
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals(PAGE)) {
			page(ex, StubServers.query(ex));
			return;
		}
		String imagePath = URI.create(baseUrl).getPath(), art = null;
		for (Object o : images) {
			JSONObject image = (JSONObject) o;
			if (path.equals(imagePath + image.getString("image_url"))) art = "wallpapers/" + image.getString("art");
		}
		StubServers.image(ex, art);
	}

	/** {"data":{"base_url":...,"images":[...],"has_next":b}}. */
	private static void page(HttpExchange ex, Map<String, String> q) throws IOException {
		String time = q.getOrDefault("time", "");
		int size = Integer.parseInt(q.getOrDefault("page_size", "30"));
		JSONArray out = new JSONArray();
		boolean hasNext = false;
		for (Object o : images) {
			JSONObject image = (JSONObject) o;
			long published = LocalDate.parse(image.getString("pub_time")).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
			if (!time.isEmpty() && published > Long.parseLong(time)) continue;
			if (out.size() == size) {
				hasNext = true;
				break;
			}
			JSONObject row = new JSONObject(true);
			for (String field : new String[] {"image_url", "pub_time", "up_times", "width", "height"}) row.put(field, image.get(field));
			out.add(row);
		}
		JSONObject data = new JSONObject(true);
		data.put("base_url", baseUrl);
		data.put("images", out);
		data.put("has_next", hasNext);
		JSONObject result = new JSONObject(true);
		result.put("data", data);
		StubServers.json(ex, result);
	}
}
