/*
 * Plain data holder for a discount entry together with the media attached to it. Private fields go
 * through getters and setters, while the public ones are read and written directly. Nothing is
 * validated; every setter stores exactly what it is given.
 */
package com.talnorix.android.model;

public class DiscountInfo {
	/**
	 * String fields start as "" so their getters return non-null unless a setter is given null.
	 */
	private String mediaId = "";// 多媒体对象ID
	private String url = "";// 多媒体url
	/**
	 * Width and height are 0 until set.
	 */
	private int width;// 多媒体宽度
	private int height;// 多媒体高度
	/**
	 * shootTime and location have no default and stay null until assigned directly.
	 */
	public String shootTime;// 拍摄时间
	/**
	 * These two have no setters and are assigned directly.
	 */
	public String location;// 位置信息
	/**
	 * This field is public and also has getLocalPath and setLocalPath; both ways change the same
	 * field.
	 */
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

	public void setWidth(int width) {
		this.width = width;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public int getWidth() {
		return width;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getHeight() {
		return height;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getMediaType() {
		return mediaType;
	}

	private String id = "";
	private String goodsId = "";
	private String brief = "";
	private String status = "";
	/**
	 * Both counts start at 0.
	 */
	private int awardTotal;
	private int commentNum;
	/**
	 * month and day are public strings that start as "".
	 */
	public String month = "";
	public String day = "";
	/**
	 * selected is a separate flag from checked; setting one doesn't change the other.
	 */
	public boolean selected = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getAwardTotal() {
		return awardTotal;
	}

	public void setAwardTotal(int awardTotal) {
		this.awardTotal = awardTotal;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
}
