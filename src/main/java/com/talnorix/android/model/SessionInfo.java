package com.talnorix.android.model;

public class SessionInfo {
	private int status;
	private String session = "";// 与对方连接session
	private String createTime = "";// session创建时间
	private String expireTime = "";// session过期时间
	private long startTime = 0;// 开始调用时间，用户拨号调用时间
	private long connectTime = 0;// 连接成功时间，连接接通时间
	private long duration = 0;// 通话时长
	private String errorCode = "";// 呼叫错误代码
	/**
	 * Unlike the other string fields, caller and callee ids start as null.
	 */
	private String callerId;// A人id
	private String calleeId;// B人id

	public String title;
	public String description;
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
	public void setStatus(int arg2) {
		status = arg2;
	}

	public void setConnectTime(long arg1) {
		connectTime = arg1;
	}

	public void setCreateTime(String arg1) {
		createTime = arg1;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setDuration(long arg1) {
		duration = arg1;
	}

	public void setExpireTime(String arg1) {
		expireTime = arg1;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExtra(String arg1) {
		extra = arg1;
	}

	/**
	 * Also a constant 200, same as getSessionCode.
	 */
	public int getCallCode() {
		return 200;
	}

	public void setErrorCode(String arg1) {
		errorCode = arg1;
	}

	public long getConnectTime() {
		return connectTime;
	}

	public void setCallerId(String arg1) {
		callerId = arg1;
	}

	public long getDuration() {
		return duration;
	}

	public void setCalleeId(String arg1) {
		calleeId = arg1;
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

	public String getCalleeId() {
		return calleeId;
	}

	/**
	 * Declared last but still set to "" during construction, before any getter can run.
	 */
	private String extra = "";

	private String name = "";
	private String secret = "";
	private String token = "";
	private String label = "";
	private String kind = "";
	private String source = "";
	private long endTime = 0;
	private int level;
	public String url = "";
	public String path = "";
	public String note = "";
	public String remark = "";
	public boolean enabled = false;

	public String getName() {
		return name;
	}

	public void setName(String arg1) {
		name = arg1;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String arg1) {
		secret = arg1;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String arg1) {
		token = arg1;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String arg1) {
		label = arg1;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String arg1) {
		kind = arg1;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String arg1) {
		source = arg1;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long arg1) {
		startTime = arg1;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long arg1) {
		endTime = arg1;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int arg1) {
		level = arg1;
	}
}
