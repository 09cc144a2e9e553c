package com.talnorix.android.model;

public class MediaInfo {
	/**
	 * String fields start as "" so their getters return non-null unless a setter is given null.
	 */
	private String mediaId = "";// 多媒体对象ID
	private String url = "";// 多媒体url
	private int width;// 多媒体宽度
	private int height;// 多媒体高度
	/**
	 * shootTime and location have no default and stay null until assigned directly.
	 */
	public String shootTime;// 拍摄时间
	public String location;// 位置信息
	public String localPath = "";
	private String mediaType = "";
	private String thumbnailUrl = "";// 缩略图url

	/**
	 * Public selection flag, false for every new instance.
	 */
	public boolean checked = false;

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setWidth(int arg1) {
		width = arg1;
	}

	public void setThumbnailUrl(String arg1) {
		thumbnailUrl = arg1;
	}

	public String getUrl() {
		return url;
	}

	public void setHeight(int arg1) {
		height = arg1;
	}

	public void setUrl(String arg1) {
		url = arg1;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String arg1) {
		mediaId = arg1;
	}

	public int getWidth() {
		return width;
	}

	public void setLocalPath(String arg1) {
		localPath = arg1;
	}

	public int getHeight() {
		return height;
	}

	public void setMediaType(String arg1) {
		mediaType = arg1;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getMediaType() {
		return mediaType;
	}

	private String title = "";
	private String author = "";
	private String coverUrl = "";
	private String filePath = "";
	public String description = "";
	private int pageCount;
	private int pageIndex;
	public String name = "";
	public String tag = "";
	public boolean selected = false;

	public String getTitle() {
		return title;
	}

	public void setTitle(String arg1) {
		title = arg1;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String arg1) {
		author = arg1;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String arg1) {
		coverUrl = arg1;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String arg1) {
		filePath = arg1;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String arg1) {
		description = arg1;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int arg1) {
		pageCount = arg1;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int arg1) {
		pageIndex = arg1;
	}
}
