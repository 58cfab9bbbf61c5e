package com.welnorel.promoviemaker.update;

/** One music track of the media database; the duration is its milliseconds as text. */
public class SongItem {

	private String songName;
	private String path;
	private String duration;

	public SongItem(String songName, String path, String duration) {
		this.songName = songName;
		this.path = path;
		this.duration = duration;
	}

	public String getSongName() {
		return songName;
	}

	public String getPath() {
		return path;
	}

	public String getDuration() {
		return duration;
	}
}
