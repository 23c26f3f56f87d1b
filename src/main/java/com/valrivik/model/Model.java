package com.valrivik.model;

/**
 * One row of the brand list: the brand and the letter it is sorted and grouped under.
 */
public class Model {

	private String name;
	private String id;
	private String img;
	/** "A".."Z", or "#" when the name does not start with a letter in pinyin. */
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
