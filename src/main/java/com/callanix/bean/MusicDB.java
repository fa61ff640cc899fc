package com.callanix.bean;

/**
 * One MUSIC row: a saved track for the sleep timer.
 */
public class MusicDB {

	private int id;
	private String artist;
	private String title;
	private String uri;

	public MusicDB(int id, String artist, String title, String uri) {
		this.id = id;
		this.artist = artist;
		this.title = title;
		this.uri = uri;
	}

	public int getId() {
		return id;
	}

	public String getArtist() {
		return artist;
	}

	public String getTitle() {
		return title;
	}

	public String getUri() {
		return uri;
	}
}
