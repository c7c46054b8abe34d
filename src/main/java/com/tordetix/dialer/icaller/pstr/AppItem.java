package com.tordetix.dialer.icaller.pstr;

/**
 * Holds an app's image name and link.
 */
public class AppItem {

	/**
	 * Both values are plain strings with no checks; an empty or null link fails when parsed into a
	 * view intent.
	 */
	String imageName, link;

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

}
