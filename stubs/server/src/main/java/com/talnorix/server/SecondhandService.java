package com.talnorix.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the backend stand-in (see BackendServer): the in-memory state and the service functions.
 * Every function is listed in call() with its request fields and returnObj shape.
 *
 * Rules it computes: a new member starts with 100 fumi; sign-in gives 5 fumi once a day; a reward
 * moves 10 fumi (or the amount asked) from the rewarder to the publisher; an accepted invitation
 * code gives 20 fumi to both members. Goods stay listed 7*24 hours from their startTime (disHours
 * counts down); three different members reporting one discount force it off (SOLD_OUT_F). Goods,
 * discounts, collections, comments, awards and reports share one id sequence. Prices are in fen.
 * Seed data: the goods and discount categories and the line types; everything else comes from
 * the app's requests.
 */
class SecondhandService {
	static final long START_FUMI = 100;
	static final long SIGN_FUMI = 5;
	static final long AWARD_FUMI = 10;
	static final long INVITATION_FUMI = 20;
	static final int VALID_HOURS = 7 * 24;
	static final int REPORTS_TO_FORCE_OFF = 3;

	static final String[][] GOODS_TYPES = { { "1", "免费赠送" }, { "2", "生活用品" }, { "3", "图书教材" },
			{ "4", "数码电子" }, { "5", "兼职工作" }, { "6", "全部" } };
	static final String ALL_GOODS = "6";
	static final String[][] DISCOUNT_TYPES = { { "10", "生活服务" }, { "11", "美食餐饮" }, { "12", "数码电子" },
			{ "13", "其他优惠" }, { "14", "全部" } };
	static final String ALL_DISCOUNTS = "14";
	static final String[][] LINE_TYPES = { { "1", "线上" }, { "2", "线下" } };
	static final String[] REPORT_TYPES = { "虚假信息", "广告营销", "色情低俗", "信息过期", "其他原因" };

	static final String NORMAL = "NORMAL";
	static final String SOLD_OUT = "SOLD_OUT";
	static final String SOLD_OUT_F = "SOLD_OUT_F";

	/** A business refusal: result false with this errorCode and errorInfo (the message). */
	static class Failure extends RuntimeException {
		final String code;

		Failure(String code, String info) {
			super(info);
			this.code = code;
		}
	}

	static class Member {
		String phoneNo;
		long cash = START_FUMI;
		long signTotal;
		long awardReceived;
		long awardGiven;
		String lastSignDay = "";
		boolean invited;
		String invitationCode;
	}

	static class Goods {
		long id;
		String phoneNo, brief, mobile, address, typeId, systemType;
		long price, viewNum, collectNum, startTime;
		double latitude, longitude;
		String status = NORMAL;
		boolean deleted;
		List<String> images = new ArrayList<String>();
	}

	static class Discount {
		long id;
		String phoneNo, brief, hiddenContent, typeId, lineType, systemType;
		long startTime, awardTotal;
		String status = NORMAL;
		boolean deleted;
		List<String> images = new ArrayList<String>();
	}

	static class Collect {
		long id, goodsId, time;
		String phoneNo;
	}

	static class Comment {
		long id, goodsId, time;
		String phoneNo, content;
	}

	static class Award {
		long id, goodsId, amount, time;
		String phoneNo;
		boolean hidden;
	}

	static class Report {
		long id, goodsId, time;
		String phoneNo, reasons;
	}

	interface Row<T> {
		JSONObject json(T item) throws Exception;
	}

	final String latestVersion;
	private long lastId = 0;
	private long imageSeq = 0;
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	final Map<String, String> imageTypes = new HashMap<String, String>();
	final Map<String, Member> members = new LinkedHashMap<String, Member>();
	final Map<Long, Goods> goods = new LinkedHashMap<Long, Goods>();
	final Map<Long, Discount> discounts = new LinkedHashMap<Long, Discount>();
	final List<Collect> collects = new ArrayList<Collect>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Award> awards = new ArrayList<Award>();
	final List<Report> reports = new ArrayList<Report>();

	SecondhandService(String latestVersion) {
		this.latestVersion = latestVersion == null ? "1.0" : latestVersion;
	}

	/**
	 * Runs one service function; returns its returnObj (a JSONObject or a JSONArray) or throws
	 * Failure. "id" fields go out as strings; numbers the app reads with getInt/getLong as numbers.
	 */
	synchronized Object call(String function, JSONObject req, List<BackendServer.Upload> files, String base)
			throws Exception {
		if ("findShVersion".equals(function)) {
			// {systemType, versionName} -> {needUpdate, serverVersion, updateUrl}
			return findShVersion(req, base);
		} else if ("findShGoodsTypeList".equals(function)) {
			// {} -> [{id, name}] ids 1-6 (6 = 全部)
			return types(GOODS_TYPES, null);
		} else if ("findNormalShGoodsTypeList".equals(function)) {
			// {} -> [{id, name}] ids 1-5
			return types(GOODS_TYPES, ALL_GOODS);
		} else if ("findShFavorableTypeList".equals(function)) {
			// {} -> {shGoodsTypeList:[{id, name}]} ids 10-14 (14 = 全部)
			return new JSONObject().put("shGoodsTypeList", types(DISCOUNT_TYPES, null));
		} else if ("findShFavorableTypeListNormal".equals(function)) {
			// {} -> {shGoodsTypeList:[{id, name}]} ids 10-13
			return new JSONObject().put("shGoodsTypeList", types(DISCOUNT_TYPES, ALL_DISCOUNTS));
		} else if ("findShLineTypeList".equals(function)) {
			// {} -> [{id, name}] 1 线上, 2 线下
			return types(LINE_TYPES, null);
		} else if ("findMineShGoodsInfo".equals(function)) {
			// {phoneNo, typeId?} -> {todayStrMonth, todayStrDay, todayAddCount, mineCount}
			return findMineShGoodsInfo(req);
		} else if ("findShGoodsList".equals(function)) {
			// {typeId?, start, limit} -> {total, rows:[goods]} listed goods, most viewed first
			return findShGoodsList(req, base);
		} else if ("findShGoodsNearbyPage".equals(function)) {
			// {latitude, longitude, typeId?, start, limit} -> {total, rows:[goods + distance, distanceStr]}
			return findShGoodsNearbyPage(req, base);
		} else if ("addShGoods".equals(function)) {
			// upload {phoneNo, brief, price, mobile, address, typeId, latitude, longitude, systemType} -> goods
			return addShGoods(req, files, base);
		} else if ("updateShGoods".equals(function)) {
			// upload {id, phoneNo, brief, price, mobile, address, typeId, oldTypeId, latitude, longitude} -> goods
			return updateShGoods(req, files, base);
		} else if ("findShGood".equals(function)) {
			// {id, phoneNo, showType?} -> goods (counts a view unless showType is true)
			return findShGood(req, base);
		} else if ("findMineShGoodsList".equals(function)) {
			// {phoneNo} -> {total, rows:[goods]} own goods, newest first
			return findMineShGoodsList(req, base);
		} else if ("findShCollectList".equals(function)) {
			// {phoneNo} -> {total, rows:[goods with id = collect id, goodsId]}
			return findShCollectList(req, base);
		} else if ("addShCollect".equals(function)) {
			// {goodsId, phoneNo} -> {id, collectNum}
			return addShCollect(req);
		} else if ("delShCollect".equals(function)) {
			// {id (collect id)} -> {}
			return delShCollect(req);
		} else if ("shGoodPutAway".equals(function)) {
			// {id} -> {} SOLD_OUT -> NORMAL with a new startTime
			return shGoodPutAway(req);
		} else if ("shGoodSoldOut".equals(function)) {
			// {id, phoneNo} -> {}
			return shGoodSoldOut(req);
		} else if ("shGoodUnvalid".equals(function)) {
			// {id, phoneNo?} -> {} deletes goods or a discount
			return shGoodUnvalid(req);
		} else if ("findShCommentList".equals(function)) {
			// {goodsId} -> {total, rows:[{id, phoneNo, criticsName, content, createTime, updateTime}]}
			return findShCommentList(req);
		} else if ("addShComment".equals(function)) {
			// {goodsId, phoneNo, content} -> {}
			return addShComment(req);
		} else if ("findShFavorablePage".equals(function)) {
			// {typeIdList?, start, limit} -> {total, rows:[discount]}
			return findShFavorablePage(req, base, null);
		} else if ("findShFavorableOnlinePage".equals(function)) {
			return findShFavorablePage(req, base, "1");
		} else if ("findShFavorableOfflinePage".equals(function)) {
			return findShFavorablePage(req, base, "2");
		} else if ("addShGoodsFavorable".equals(function)) {
			// upload {phoneNo, brief, hideContent, typeId, o2oTypeId, systemType} (with id: an edit) -> discount
			return addShGoodsFavorable(req, files, base);
		} else if ("findShMineFavorablePage".equals(function)) {
			// {phoneNo} -> {total, rows:[discount]} own discounts, newest first
			return findShMineFavorablePage(req, base);
		} else if ("findShAwardFavorablePage".equals(function)) {
			// {phoneNo} -> {total, rows:[discount with id = award id, goodsId, amount]}
			return findShAwardFavorablePage(req, base);
		} else if ("hideShAward".equals(function)) {
			// {id (award id)} -> {}
			return hideShAward(req);
		} else if ("findShFavorable".equals(function)) {
			// {id, phoneNo} -> discount with hiddenContent, awarded, isOwner
			return findShFavorable(req, base);
		} else if ("findShReportTypeList".equals(function)) {
			// {} -> ["虚假信息", ...]
			JSONArray list = new JSONArray();
			for (String reason : REPORT_TYPES) {
				list.put(reason);
			}
			return list;
		} else if ("addShReport".equals(function)) {
			// {goodsId, phoneNo, reasons} -> {}
			return addShReport(req);
		} else if ("findShAwardParam".equals(function)) {
			// {goodsId, phoneNo} -> {cashAmount, amountParam}
			return findShAwardParam(req);
		} else if ("addShAward".equals(function)) {
			// {goodsId, phoneNo, amount} -> {amount, awardTotal, cashAmount, hiddenContent}
			return addShAward(req);
		} else if ("addShMember".equals(function)) {
			// {phoneNo} -> {phoneNo, cashAmount}
			Member m = member(req);
			return new JSONObject().put("phoneNo", m.phoneNo).put("cashAmount", String.valueOf(m.cash));
		} else if ("findShMemberInfo".equals(function)) {
			// {phoneNo, amountParam, invitationCodeParam} -> {cashAmount, signAmount, awardAmount,
			// awardAmountTotal, invitationCode, invitationCodeParam:boolean, signedToday}
			return findShMemberInfo(req);
		} else if ("signGiveFuMi".equals(function)) {
			// {phoneNo, amountParam} -> {amount, cashAmount}
			return signGiveFuMi(req);
		} else if ("findShFavorableParam".equals(function)) {
			// {} -> {invitationCodeParam (invitation reward), amountParam (reward), signParam}
			return new JSONObject().put("invitationCodeParam", String.valueOf(INVITATION_FUMI))
					.put("amountParam", String.valueOf(AWARD_FUMI)).put("signParam", String.valueOf(SIGN_FUMI));
		} else if ("addShInvitation".equals(function)) {
			// {phoneNo, invitationCode} -> {amount, cashAmount}
			return addShInvitation(req);
		}
		throw new Failure("NO_FUNCTION", "未知的服务功能：" + function);
	}

	// ---------------------------------------------------------------- version

	JSONObject findShVersion(JSONObject req, String base) throws Exception {
		boolean needUpdate = compareVersions(latestVersion, str(req, "versionName")) > 0;
		return new JSONObject().put("needUpdate", needUpdate).put("serverVersion", latestVersion)
				.put("updateUrl", base + "/download/app.apk");
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? digits(x[i]) : 0;
			long q = i < y.length ? digits(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static long digits(String s) {
		String d = s.replaceAll("\\D", "");
		return d.length() == 0 ? 0 : Long.parseLong(d);
	}

	// ---------------------------------------------------------------- members

	JSONObject findShMemberInfo(JSONObject req) throws Exception {
		Member m = member(req);
		return new JSONObject().put("phoneNo", m.phoneNo).put("cashAmount", String.valueOf(m.cash))
				.put("signAmount", String.valueOf(m.signTotal)).put("awardAmount", String.valueOf(m.awardReceived))
				.put("awardAmountTotal", String.valueOf(m.awardGiven)).put("invitationCode", m.invitationCode)
				.put("invitationCodeParam", !m.invited).put("signedToday", m.lastSignDay.equals(day(now())));
	}

	JSONObject signGiveFuMi(JSONObject req) throws Exception {
		Member m = member(req);
		String today = day(now());
		if (today.equals(m.lastSignDay)) {
			throw new Failure("SIGNED", "今天已经签到过了");
		}
		m.lastSignDay = today;
		m.cash += SIGN_FUMI;
		m.signTotal += SIGN_FUMI;
		return new JSONObject().put("amount", String.valueOf(SIGN_FUMI)).put("cashAmount", String.valueOf(m.cash));
	}

	JSONObject addShInvitation(JSONObject req) throws Exception {
		Member m = member(req);
		String code = str(req, "invitationCode").trim().toUpperCase(Locale.US);
		if (code.length() == 0) {
			throw new Failure("NO_CODE", "请输入邀请码");
		}
		if (m.invited) {
			throw new Failure("INVITED", "您已经填写过邀请码了");
		}
		if (code.equals(m.invitationCode)) {
			throw new Failure("OWN_CODE", "不能填写自己的邀请码");
		}
		Member inviter = null;
		for (Member other : members.values()) {
			if (code.equals(other.invitationCode)) {
				inviter = other;
			}
		}
		if (inviter == null) {
			throw new Failure("BAD_CODE", "邀请码不存在");
		}
		m.invited = true;
		m.cash += INVITATION_FUMI;
		inviter.cash += INVITATION_FUMI;
		return new JSONObject().put("amount", String.valueOf(INVITATION_FUMI)).put("cashAmount", String.valueOf(m.cash));
	}

	/** The member named by phoneNo, registered on first use; an empty phoneNo is refused. */
	Member member(JSONObject req) {
		String phoneNo = str(req, "phoneNo").trim();
		if (phoneNo.length() == 0) {
			throw new Failure("NO_PHONE", "无法获取本机号码");
		}
		return memberOf(phoneNo);
	}

	Member memberOf(String phoneNo) {
		Member m = members.get(phoneNo);
		if (m == null) {
			m = new Member();
			m.phoneNo = phoneNo;
			m.invitationCode = invitationCode(phoneNo);
			members.put(phoneNo, m);
		}
		return m;
	}

	/** Six characters derived from the phone number. */
	static String invitationCode(String phoneNo) {
		try {
			return BackendServer.md5("invite:" + phoneNo).substring(0, 6).toUpperCase(Locale.US);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- goods

	JSONObject findMineShGoodsInfo(JSONObject req) throws Exception {
		String typeId = str(req, "typeId");
		String phoneNo = str(req, "phoneNo");
		String today = day(now());
		int todayCount = 0, mine = 0;
		for (Goods g : goods.values()) {
			if (listed(g) && typeMatches(g.typeId, typeId, ALL_GOODS) && day(g.startTime).equals(today)) {
				todayCount++;
			}
			if (!g.deleted && g.phoneNo.equals(phoneNo)) {
				mine++;
			}
		}
		Calendar c = Calendar.getInstance();
		// the header shows todayStrMonth + "月" and todayStrDay without its first character
		return new JSONObject().put("todayStrMonth", String.valueOf(c.get(Calendar.MONTH) + 1))
				.put("todayStrDay", "-" + two(c.get(Calendar.DAY_OF_MONTH)))
				.put("todayAddCount", String.valueOf(todayCount)).put("mineCount", mine);
	}

	JSONObject findShGoodsList(JSONObject req, final String base) throws Exception {
		String typeId = str(req, "typeId");
		List<Goods> list = new ArrayList<Goods>();
		for (Goods g : goods.values()) {
			if (listed(g) && typeMatches(g.typeId, typeId, ALL_GOODS)) {
				list.add(g);
			}
		}
		Collections.sort(list, new Comparator<Goods>() {
			@Override
			public int compare(Goods a, Goods b) {
				if (a.viewNum != b.viewNum) {
					return a.viewNum > b.viewNum ? -1 : 1;
				}
				return a.startTime != b.startTime ? (a.startTime > b.startTime ? -1 : 1) : Long.compare(b.id, a.id);
			}
		});
		return page(list, req, new Row<Goods>() {
			@Override
			public JSONObject json(Goods g) throws Exception {
				return goodsJson(g, base, "");
			}
		});
	}

	JSONObject findShGoodsNearbyPage(JSONObject req, final String base) throws Exception {
		final double lat = dbl(req, "latitude");
		final double lon = dbl(req, "longitude");
		String typeId = str(req, "typeId");
		List<Goods> list = new ArrayList<Goods>();
		for (Goods g : goods.values()) {
			if (listed(g) && typeMatches(g.typeId, typeId, ALL_GOODS)) {
				list.add(g);
			}
		}
		Collections.sort(list, new Comparator<Goods>() {
			@Override
			public int compare(Goods a, Goods b) {
				int c = Double.compare(distance(lat, lon, a.latitude, a.longitude),
						distance(lat, lon, b.latitude, b.longitude));
				return c != 0 ? c : Long.compare(b.id, a.id);
			}
		});
		return page(list, req, new Row<Goods>() {
			@Override
			public JSONObject json(Goods g) throws Exception {
				double d = distance(lat, lon, g.latitude, g.longitude);
				return goodsJson(g, base, "").put("distance", Math.round(d)).put("distanceStr", distanceStr(d));
			}
		});
	}

	JSONObject addShGoods(JSONObject req, List<BackendServer.Upload> files, String base) throws Exception {
		Member m = member(req);
		Goods g = new Goods();
		g.phoneNo = m.phoneNo;
		fillGoods(g, req);
		g.id = nextId();
		g.startTime = now();
		g.images = storeImages(g.id, files);
		goods.put(g.id, g);
		return goodsJson(g, base, m.phoneNo);
	}

	JSONObject updateShGoods(JSONObject req, List<BackendServer.Upload> files, String base) throws Exception {
		Member m = member(req);
		Goods g = goodsOf(str(req, "id"));
		if (!g.phoneNo.equals(m.phoneNo)) {
			throw new Failure("NOT_OWNER", "只能修改自己发布的商品");
		}
		double lat = g.latitude, lon = g.longitude;
		fillGoods(g, req);
		if (g.latitude == 0 && g.longitude == 0) {
			g.latitude = lat;
			g.longitude = lon;
		}
		if (!files.isEmpty()) {
			g.images = storeImages(g.id, files);
		}
		return goodsJson(g, base, m.phoneNo);
	}

	private void fillGoods(Goods g, JSONObject req) {
		String brief = str(req, "brief").trim();
		String typeId = str(req, "typeId");
		if (brief.length() == 0) {
			throw new Failure("NO_BRIEF", "请填写商品描述");
		}
		if (typeName(GOODS_TYPES, typeId).length() == 0 || ALL_GOODS.equals(typeId)) {
			throw new Failure("NO_TYPE", "请选择商品分类");
		}
		g.brief = brief;
		g.typeId = typeId;
		g.price = num(req, "price", 0);
		g.mobile = str(req, "mobile");
		g.address = str(req, "address");
		g.systemType = str(req, "systemType");
		g.latitude = dbl(req, "latitude");
		g.longitude = dbl(req, "longitude");
	}

	JSONObject findShGood(JSONObject req, String base) throws Exception {
		Goods g = goodsOf(str(req, "id"));
		if (!"true".equals(str(req, "showType"))) {
			g.viewNum++;
		}
		return goodsJson(g, base, str(req, "phoneNo"));
	}

	JSONObject findMineShGoodsList(JSONObject req, final String base) throws Exception {
		final Member m = member(req);
		List<Goods> list = new ArrayList<Goods>();
		for (Goods g : goods.values()) {
			if (!g.deleted && g.phoneNo.equals(m.phoneNo)) {
				list.add(g);
			}
		}
		Collections.sort(list, new Comparator<Goods>() {
			@Override
			public int compare(Goods a, Goods b) {
				return a.startTime != b.startTime ? (a.startTime > b.startTime ? -1 : 1) : Long.compare(b.id, a.id);
			}
		});
		return page(list, req, new Row<Goods>() {
			@Override
			public JSONObject json(Goods g) throws Exception {
				return goodsJson(g, base, m.phoneNo);
			}
		});
	}

	JSONObject findShCollectList(JSONObject req, final String base) throws Exception {
		final Member m = member(req);
		List<Collect> list = new ArrayList<Collect>();
		for (Collect c : collects) {
			Goods g = goods.get(c.goodsId);
			if (c.phoneNo.equals(m.phoneNo) && g != null && !g.deleted) {
				list.add(0, c);
			}
		}
		return page(list, req, new Row<Collect>() {
			@Override
			public JSONObject json(Collect c) throws Exception {
				return goodsJson(goods.get(c.goodsId), base, m.phoneNo).put("id", String.valueOf(c.id))
						.put("goodsId", String.valueOf(c.goodsId)).put("collectTime", time(c.time));
			}
		});
	}

	JSONObject addShCollect(JSONObject req) throws Exception {
		Member m = member(req);
		Goods g = goodsOf(str(req, "goodsId"));
		if (collectOf(m.phoneNo, g.id) != null) {
			throw new Failure("COLLECTED", "您已经收藏过了");
		}
		Collect c = new Collect();
		c.id = nextId();
		c.goodsId = g.id;
		c.phoneNo = m.phoneNo;
		c.time = now();
		collects.add(c);
		g.collectNum++;
		return new JSONObject().put("id", String.valueOf(c.id)).put("collectNum", g.collectNum);
	}

	JSONObject delShCollect(JSONObject req) throws Exception {
		long id = num(req, "id", -1);
		for (int i = 0; i < collects.size(); i++) {
			Collect c = collects.get(i);
			if (c.id == id) {
				collects.remove(i);
				Goods g = goods.get(c.goodsId);
				if (g != null && g.collectNum > 0) {
					g.collectNum--;
				}
				return new JSONObject();
			}
		}
		throw new Failure("NO_COLLECT", "收藏记录不存在");
	}

	JSONObject shGoodPutAway(JSONObject req) throws Exception {
		Goods g = goodsOf(str(req, "id"));
		checkOwner(req, g.phoneNo);
		if (SOLD_OUT_F.equals(g.status)) {
			throw new Failure("FORCED", "该商品已被强制下架，不能重新上架");
		}
		g.status = NORMAL;
		g.startTime = now();
		return new JSONObject();
	}

	JSONObject shGoodSoldOut(JSONObject req) throws Exception {
		Goods g = goodsOf(str(req, "id"));
		checkOwner(req, g.phoneNo);
		g.status = SOLD_OUT;
		return new JSONObject();
	}

	JSONObject shGoodUnvalid(JSONObject req) throws Exception {
		long id = num(req, "id", -1);
		Goods g = goods.get(id);
		Discount d = discounts.get(id);
		if (g != null && !g.deleted) {
			checkOwner(req, g.phoneNo);
			g.deleted = true;
		} else if (d != null && !d.deleted) {
			checkOwner(req, d.phoneNo);
			d.deleted = true;
		} else {
			throw new Failure("NOT_FOUND", "该信息不存在或已删除");
		}
		return new JSONObject();
	}

	private void checkOwner(JSONObject req, String owner) {
		String phoneNo = str(req, "phoneNo");
		if (phoneNo.length() > 0 && !phoneNo.equals(owner)) {
			throw new Failure("NOT_OWNER", "只能操作自己发布的信息");
		}
	}

	Goods goodsOf(String id) {
		Goods g = goods.get(parseId(id));
		if (g == null || g.deleted) {
			throw new Failure("NOT_FOUND", "该商品不存在或已删除");
		}
		return g;
	}

	Collect collectOf(String phoneNo, long goodsId) {
		for (Collect c : collects) {
			if (c.goodsId == goodsId && c.phoneNo.equals(phoneNo)) {
				return c;
			}
		}
		return null;
	}

	/** Listed publicly: not deleted, NORMAL and within its validity period. */
	boolean listed(Goods g) {
		return !g.deleted && NORMAL.equals(g.status) && disHours(g.startTime) > 0;
	}

	JSONObject goodsJson(Goods g, String base, String phoneNo) throws Exception {
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(g.id));
		o.put("brief", g.brief);
		o.put("price", g.price);
		o.put("viewNum", g.viewNum);
		o.put("collectNum", g.collectNum);
		o.put("address", g.address);
		o.put("mobile", g.mobile);
		o.put("typeId", g.typeId);
		o.put("typeName", typeName(GOODS_TYPES, g.typeId));
		o.put("startTime", time(g.startTime));
		o.put("status", g.status);
		o.put("disHours", String.valueOf(disHours(g.startTime)));
		putImages(o, g.images, base);
		o.put("latitude", g.latitude);
		o.put("longitude", g.longitude);
		o.put("phoneNo", g.phoneNo);
		o.put("collected", phoneNo.length() > 0 && collectOf(phoneNo, g.id) != null);
		o.put("isOwner", phoneNo.length() > 0 && phoneNo.equals(g.phoneNo));
		o.put("commentNum", commentCount(g.id));
		return o;
	}

	static long disHours(long startTime) {
		long passed = (System.currentTimeMillis() - startTime) / 3600000L;
		return Math.max(0, VALID_HOURS - passed);
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** "350m" below a kilometre, else "1.2km". */
	static String distanceStr(double metres) {
		if (metres < 1000) {
			return Math.round(metres) + "m";
		}
		return String.format(Locale.US, "%.1fkm", metres / 1000);
	}

	// ---------------------------------------------------------------- comments

	JSONObject findShCommentList(JSONObject req) throws Exception {
		long id = target(str(req, "goodsId"));
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.goodsId == id) {
				list.add(0, c);
			}
		}
		return page(list, req, new Row<Comment>() {
			@Override
			public JSONObject json(Comment c) throws Exception {
				return new JSONObject().put("id", String.valueOf(c.id)).put("goodsId", String.valueOf(c.goodsId))
						.put("phoneNo", c.phoneNo).put("criticsName", maskPhone(c.phoneNo)).put("content", c.content)
						.put("createTime", time(c.time)).put("updateTime", time(c.time));
			}
		});
	}

	JSONObject addShComment(JSONObject req) throws Exception {
		Member m = member(req);
		long id = target(str(req, "goodsId"));
		String content = str(req, "content").trim();
		if (content.length() == 0) {
			throw new Failure("NO_CONTENT", "评论内容不能为空");
		}
		Comment c = new Comment();
		c.id = nextId();
		c.goodsId = id;
		c.phoneNo = m.phoneNo;
		c.content = content;
		c.time = now();
		comments.add(c);
		return new JSONObject().put("id", String.valueOf(c.id));
	}

	/** A goods or discount id that exists and is not deleted. */
	long target(String idText) {
		long id = parseId(idText);
		Goods g = goods.get(id);
		Discount d = discounts.get(id);
		if ((g == null || g.deleted) && (d == null || d.deleted)) {
			throw new Failure("NOT_FOUND", "该信息不存在或已删除");
		}
		return id;
	}

	int commentCount(long id) {
		int n = 0;
		for (Comment c : comments) {
			if (c.goodsId == id) {
				n++;
			}
		}
		return n;
	}

	static String maskPhone(String phoneNo) {
		if (phoneNo.length() == 11) {
			return phoneNo.substring(0, 3) + "****" + phoneNo.substring(7);
		}
		return phoneNo;
	}

	// ---------------------------------------------------------------- discounts

	JSONObject findShFavorablePage(JSONObject req, final String base, String lineType) throws Exception {
		String typeIds = str(req, "typeIdList");
		List<Discount> list = new ArrayList<Discount>();
		for (Discount d : discounts.values()) {
			if (!d.deleted && NORMAL.equals(d.status) && (lineType == null || lineType.equals(d.lineType))
					&& typeListMatches(d.typeId, typeIds)) {
				list.add(d);
			}
		}
		sortNewest(list);
		return page(list, req, new Row<Discount>() {
			@Override
			public JSONObject json(Discount d) throws Exception {
				return discountJson(d, base, "", false);
			}
		});
	}

	JSONObject addShGoodsFavorable(JSONObject req, List<BackendServer.Upload> files, String base) throws Exception {
		Member m = member(req);
		String brief = str(req, "brief").trim();
		String typeId = str(req, "typeId");
		if (brief.length() == 0) {
			throw new Failure("NO_BRIEF", "请填写优惠内容");
		}
		if (typeName(DISCOUNT_TYPES, typeId).length() == 0 || ALL_DISCOUNTS.equals(typeId)) {
			throw new Failure("NO_TYPE", "请选择优惠分类");
		}
		Discount d;
		if (str(req, "id").length() > 0) {
			d = discountOf(str(req, "id"));
			if (!d.phoneNo.equals(m.phoneNo)) {
				throw new Failure("NOT_OWNER", "只能修改自己发布的优惠");
			}
		} else {
			d = new Discount();
			d.phoneNo = m.phoneNo;
			d.hiddenContent = "";
			d.startTime = now();
		}
		String lineType = str(req, "o2oTypeId");
		if (lineType.length() > 0) {
			if (typeName(LINE_TYPES, lineType).length() == 0) {
				throw new Failure("NO_LINE_TYPE", "请选择线上或线下");
			}
			d.lineType = lineType;
		} else if (d.lineType == null) {
			throw new Failure("NO_LINE_TYPE", "请选择线上或线下");
		}
		if (req.has("hideContent")) {
			d.hiddenContent = str(req, "hideContent");
		}
		d.brief = brief;
		d.typeId = typeId;
		d.systemType = str(req, "systemType");
		if (d.id == 0) {
			d.id = nextId();
			discounts.put(d.id, d);
		}
		if (!files.isEmpty()) {
			d.images = storeImages(d.id, files);
		}
		return discountJson(d, base, m.phoneNo, true);
	}

	JSONObject findShMineFavorablePage(JSONObject req, final String base) throws Exception {
		final Member m = member(req);
		List<Discount> list = new ArrayList<Discount>();
		for (Discount d : discounts.values()) {
			if (!d.deleted && d.phoneNo.equals(m.phoneNo)) {
				list.add(d);
			}
		}
		sortNewest(list);
		return page(list, req, new Row<Discount>() {
			@Override
			public JSONObject json(Discount d) throws Exception {
				return discountJson(d, base, m.phoneNo, true);
			}
		});
	}

	JSONObject findShAwardFavorablePage(JSONObject req, final String base) throws Exception {
		final Member m = member(req);
		List<Award> list = new ArrayList<Award>();
		for (Award a : awards) {
			Discount d = discounts.get(a.goodsId);
			if (a.phoneNo.equals(m.phoneNo) && !a.hidden && d != null && !d.deleted) {
				list.add(0, a);
			}
		}
		return page(list, req, new Row<Award>() {
			@Override
			public JSONObject json(Award a) throws Exception {
				return discountJson(discounts.get(a.goodsId), base, m.phoneNo, true).put("id", String.valueOf(a.id))
						.put("goodsId", String.valueOf(a.goodsId)).put("amount", a.amount)
						.put("awardTime", time(a.time));
			}
		});
	}

	JSONObject hideShAward(JSONObject req) throws Exception {
		long id = num(req, "id", -1);
		for (Award a : awards) {
			if (a.id == id) {
				a.hidden = true;
				return new JSONObject();
			}
		}
		throw new Failure("NOT_FOUND", "打赏记录不存在");
	}

	JSONObject findShFavorable(JSONObject req, String base) throws Exception {
		Discount d = discountOf(str(req, "id"));
		return discountJson(d, base, str(req, "phoneNo"), true);
	}

	JSONObject addShReport(JSONObject req) throws Exception {
		Member m = member(req);
		long id = target(str(req, "goodsId"));
		String reasons = str(req, "reasons").trim();
		if (reasons.length() == 0) {
			throw new Failure("NO_REASON", "请选择举报原因");
		}
		Report r = new Report();
		r.id = nextId();
		r.goodsId = id;
		r.phoneNo = m.phoneNo;
		r.reasons = reasons;
		r.time = now();
		reports.add(r);
		Set<String> reporters = new HashSet<String>();
		for (Report each : reports) {
			if (each.goodsId == id) {
				reporters.add(each.phoneNo);
			}
		}
		Discount d = discounts.get(id);
		if (d != null && reporters.size() >= REPORTS_TO_FORCE_OFF) {
			d.status = SOLD_OUT_F;
		}
		return new JSONObject();
	}

	JSONObject findShAwardParam(JSONObject req) throws Exception {
		Member m = member(req);
		discountOf(str(req, "goodsId"));
		if (m.cash < AWARD_FUMI) {
			throw new Failure("NO_FUMI", "富米不足");
		}
		return new JSONObject().put("cashAmount", String.valueOf(m.cash)).put("amountParam", AWARD_FUMI);
	}

	JSONObject addShAward(JSONObject req) throws Exception {
		Member m = member(req);
		Discount d = discountOf(str(req, "goodsId"));
		long amount = num(req, "amount", AWARD_FUMI);
		if (amount <= 0) {
			amount = AWARD_FUMI;
		}
		if (m.cash < amount) {
			throw new Failure("NO_FUMI", "富米不足");
		}
		Member publisher = memberOf(d.phoneNo);
		m.cash -= amount;
		m.awardGiven += amount;
		publisher.cash += amount;
		publisher.awardReceived += amount;
		d.awardTotal += amount;
		Award a = new Award();
		a.id = nextId();
		a.goodsId = d.id;
		a.phoneNo = m.phoneNo;
		a.amount = amount;
		a.time = now();
		awards.add(a);
		return new JSONObject().put("amount", String.valueOf(amount)).put("awardTotal", d.awardTotal)
				.put("cashAmount", String.valueOf(m.cash)).put("hiddenContent", d.hiddenContent);
	}

	Discount discountOf(String id) {
		Discount d = discounts.get(parseId(id));
		if (d == null || d.deleted) {
			throw new Failure("NOT_FOUND", "该优惠信息不存在或已删除");
		}
		return d;
	}

	JSONObject discountJson(Discount d, String base, String phoneNo, boolean detail) throws Exception {
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(d.id));
		o.put("brief", d.brief);
		o.put("typeId", d.typeId);
		o.put("typeName", typeName(DISCOUNT_TYPES, d.typeId));
		o.put("lineType", d.lineType);
		o.put("o2oTypeId", d.lineType);
		o.put("lineTypeName", typeName(LINE_TYPES, d.lineType));
		o.put("awardTotal", d.awardTotal);
		o.put("commentNum", commentCount(d.id));
		putImages(o, d.images, base);
		o.put("startTime", time(d.startTime));
		o.put("status", d.status);
		o.put("phoneNo", d.phoneNo);
		boolean awarded = false;
		for (Award a : awards) {
			if (a.goodsId == d.id && a.phoneNo.equals(phoneNo)) {
				awarded = true;
			}
		}
		o.put("awarded", awarded);
		o.put("isOwner", phoneNo.length() > 0 && phoneNo.equals(d.phoneNo));
		if (detail) {
			o.put("hiddenContent", d.hiddenContent);
			o.put("hideContent", d.hiddenContent);
		}
		return o;
	}

	private static void sortNewest(List<Discount> list) {
		Collections.sort(list, new Comparator<Discount>() {
			@Override
			public int compare(Discount a, Discount b) {
				return a.startTime != b.startTime ? (a.startTime > b.startTime ? -1 : 1) : Long.compare(b.id, a.id);
			}
		});
	}

	// ---------------------------------------------------------------- pictures

	/** Stores the uploaded pictures (and a thumbnail copy "s_" + name); returns their names. */
	List<String> storeImages(long ownerId, List<BackendServer.Upload> files) {
		List<String> names = new ArrayList<String>();
		for (BackendServer.Upload f : files) {
			String ext = ".jpg";
			if (f.fileName != null && f.fileName.lastIndexOf('.') >= 0) {
				ext = f.fileName.substring(f.fileName.lastIndexOf('.')).toLowerCase(Locale.US);
			}
			String type = f.contentType;
			if (type == null || type.length() == 0 || type.startsWith("application/octet-stream")) {
				type = ext.equals(".png") ? "image/png" : "image/jpeg";
			}
			String name = "p" + ownerId + "_" + (++imageSeq) + ext;
			putImage(name, f.data, type);
			names.add(name);
		}
		return names;
	}

	void putImage(String name, byte[] data, String type) {
		images.put(name, data);
		imageTypes.put(name, type);
		images.put("s_" + name, data);
		imageTypes.put("s_" + name, type);
	}

	static void putImages(JSONObject o, List<String> names, String base) throws Exception {
		JSONArray full = new JSONArray();
		JSONArray thumbs = new JSONArray();
		for (String name : names) {
			full.put(base + "/images/" + name);
			thumbs.put(base + "/images/s_" + name);
		}
		o.put("imageAddrList", full);
		o.put("thumbnailAddrList", thumbs);
		o.put("imageAddrFirst", names.isEmpty() ? "" : base + "/images/" + names.get(0));
		o.put("thumbnailAddr", names.isEmpty() ? "" : base + "/images/s_" + names.get(0));
	}

	// ---------------------------------------------------------------- helpers

	long nextId() {
		return ++lastId;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	static String day(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
	}

	static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/** A request field as text ("" when absent or null). */
	static String str(JSONObject req, String key) {
		Object v = req.opt(key);
		return v == null || JSONObject.NULL.equals(v) ? "" : String.valueOf(v);
	}

	static long num(JSONObject req, String key, long fallback) {
		String s = str(req, key).trim();
		try {
			return s.length() == 0 ? fallback : Math.round(Double.parseDouble(s));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	static double dbl(JSONObject req, String key) {
		String s = str(req, key).trim();
		try {
			return s.length() == 0 ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long parseId(String id) {
		try {
			return Long.parseLong(id.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String typeName(String[][] types, String id) {
		for (String[] t : types) {
			if (t[0].equals(id)) {
				return t[1];
			}
		}
		return "";
	}

	static JSONArray types(String[][] types, String leaveOut) throws Exception {
		JSONArray list = new JSONArray();
		for (String[] t : types) {
			if (!t[0].equals(leaveOut)) {
				list.put(new JSONObject().put("id", t[0]).put("name", t[1]));
			}
		}
		return list;
	}

	/** An empty filter or the "all" id means every category. */
	static boolean typeMatches(String typeId, String filter, String all) {
		return filter.length() == 0 || filter.equals(all) || filter.equals(typeId);
	}

	/** typeIdList: one id or ids joined by commas; "14" (all) or empty means every category. */
	static boolean typeListMatches(String typeId, String filter) {
		if (filter.trim().length() == 0) {
			return true;
		}
		for (String id : filter.split(",")) {
			if (id.trim().equals(ALL_DISCOUNTS) || id.trim().equals(typeId)) {
				return true;
			}
		}
		return false;
	}

	<T> JSONObject page(List<T> list, JSONObject req, Row<T> row) throws Exception {
		int start = (int) Math.max(0, num(req, "start", 0));
		int limit = (int) num(req, "limit", 0);
		int end = limit > 0 ? Math.min(list.size(), start + limit) : list.size();
		JSONArray rows = new JSONArray();
		for (int i = start; i < end; i++) {
			rows.put(row.json(list.get(i)));
		}
		return new JSONObject().put("total", list.size()).put("rows", rows);
	}
}
