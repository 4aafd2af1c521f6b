/*
 * Holds an advertisement's name, link and image, read once from a string map by fixed keys. A key
 * missing from the map leaves its field null.
 */
package melvivio.stime.module.event.object;

import java.util.HashMap;

public class AD {
	private String name = null;
	private String link = null;
	private String img = null;

	public AD(HashMap<String, String> hmData) {
		name = hmData.get("name");
		link = hmData.get("link");
		img = hmData.get("img");
	}

	public String getName() {
		return name;
	}
	public String getLink() {
		return link;
	}
	public String getImage() {
		return img;
	}
}
