/*
 * Data holder that combines call-session details with the fields of a goods listing. The session
 * part stores times as long values and error and party ids as strings. The listing part holds the
 * goods id, thumbnail, brief, sale and collect data, price and view count. Both status-style
 * getters return a constant, so no caller can see stored state through them. Setters store values
 * exactly as given, and public fields are used directly.
 */
package com.talnorix.android.model;

public class GoodsInfo {
	private int status;
	private String session = "";// 与对方连接session
	private String createTime = "";// session创建时间
	private String expireTime = "";// session过期时间
	/**
	 * The long values start at 0 until set.
	 */
	private long startTime = 0;// 开始调用时间，用户拨号调用时间
	private long connectTime = 0;// 连接成功时间，连接接通时间
	private long duration = 0;// 通话时长
	private String errorCode = "";// 呼叫错误代码
	/**
	 * Unlike the other string fields, caller and callee ids start as null.
	 */
	private String callerId;// A人id
	private String calleeId;// B人id

	/**
	 * title and description are public and start as null.
	 */
	public String title;
	public String description;
	/**
	 * connected is a plain public flag, false when the object is created.
	 */
	public boolean connected = false;
	public String userBack = "";// UserBAck
	public String partnerInfo = "";// partner类型与返回的多媒体信息

	/**
	 * Always returns 200; status is never consulted.
	 */
	public int getSessionCode() {
		return 200;
	}

	/**
	 * status can be set here, but no getter reads it back.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getExpireTime() {
		return expireTime;
	}

	/**
	 * Writes extra, which is declared further down; field order doesn't matter to methods.
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * Also a constant 200, same as getSessionCode.
	 */
	public int getCallCode() {
		return 200;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getConnectTime() {
		return connectTime;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public long getDuration() {
		return duration;
	}

	public void setCalleeId(String calleeId) {
		this.calleeId = calleeId;
	}

	public String getExtra() {
		return extra;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getCallerId() {
		return callerId;
	}

	/**
	 * Returns null unless setCalleeId has been called.
	 */
	public String getCalleeId() {
		return calleeId;
	}

	/**
	 * Declared last but still set to "" during construction, before any getter can run.
	 */
	private String extra = "";

	private String goodsId = "";
	private String thumbnailAddr = "";
	private String brief = "";
	private String disHours = "";
	private String collectId = "";
	private String saleStatus = "";
	/**
	 * price and viewNum are long values stored exactly as given, with no unit conversion here.
	 */
	private long price = 0;
	private long viewNum = 0;
	/**
	 * imageSize starts at 0.
	 */
	private int imageSize;
	/**
	 * month, day and distance are public strings that start as "", and selected starts as false.
	 */
	public String month = "";
	public String day = "";
	public String distance = "";
	public boolean selected = false;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getThumbnailAddr() {
		return thumbnailAddr;
	}

	public void setThumbnailAddr(String thumbnailAddr) {
		this.thumbnailAddr = thumbnailAddr;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getDisHours() {
		return disHours;
	}

	public void setDisHours(String disHours) {
		this.disHours = disHours;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public String getSaleStatus() {
		return saleStatus;
	}

	public void setSaleStatus(String saleStatus) {
		this.saleStatus = saleStatus;
	}

	public long getPrice() {
		return price;
	}

	public void setPrice(long price) {
		this.price = price;
	}

	public long getViewNum() {
		return viewNum;
	}

	public void setViewNum(long viewNum) {
		this.viewNum = viewNum;
	}

	public int getImageSize() {
		return imageSize;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}
}
