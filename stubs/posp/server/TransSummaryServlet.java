/*
 * Stand-in for the backend's "transSummary" servlet: the merchant's transaction list by day and type, a page at a time.
 * Request: userName, transType ("1" card, "2" QR), dateType (1 today, 2 yesterday, 3 the last seven days),
 * page (from 1). Answer: count and amount (total, yuan) of all matching records, transInfo the page's rows
 * (newest first, PAGE_SIZE a page). At start it adds the seed history of trans.json (days relative to today).
 */
package posp.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

class TransSummaryServlet implements PospServer.Servlet {

	/** 每页记录数 **/
	static final int PAGE_SIZE = 10;

	private final PospState state;

	TransSummaryServlet(PospState state) throws IOException {
		this.state = state;
		for (JSONObject tran : state.seed("trans.json")) {
			JSONObject merch = PospState.find(state.merchants, "mobile", tran.getString("userName"));
			tran.put("transDate", day(-tran.getIntValue("daysAgo")));
			tran.remove("daysAgo");
			tran.put("transType", "1");
			tran.put("codeMemo", "消费");
			tran.put("batchno", "000001");
			tran.put("settleType", "02001".equals(tran.getString("bizType")) ? "2" : "1");
			tran.put("address", merch.getString("address"));
			if (!tran.containsKey("ticket")) {
				tran.put("ticket", "");
			}
			state.trans.add(tran);
		}
	}

	/** 今天之后第offset天的日期(yyyy-MM-dd) **/
	static String day(int offset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	@Override
	public Properties service(Properties request) {
		String userName = request.getProperty("userName");
		String transType = request.getProperty("transType");
		String dateType = request.getProperty("dateType");
		String from;
		String to = day(0);
		if ("1".equals(dateType)) {
			from = day(0);
		} else if ("2".equals(dateType)) {
			from = day(-1);
			to = from;
		} else if ("3".equals(dateType)) {
			from = day(-6);
		} else {
			return PospState.reply("12", "不支持的日期类型[" + dateType + "]");
		}
		if (!"1".equals(transType) && !"2".equals(transType)) {
			return PospState.reply("12", "不支持的交易类型[" + transType + "]");
		}
		int page;
		try {
			page = Integer.parseInt(request.getProperty("page"));
		} catch (NumberFormatException e) {
			page = 0;
		}
		if (page < 1) {
			return PospState.reply("30", "页码有误");
		}

		List<JSONObject> found = new ArrayList<JSONObject>();
		BigDecimal total = BigDecimal.ZERO;
		synchronized (state.trans) {
			for (JSONObject tran : state.trans) {
				String date = tran.getString("transDate");
				if (String.valueOf(userName).equals(tran.getString("userName")) && transType.equals(tran.getString("transType"))
						&& date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
					found.add(tran);
					total = total.add(tran.getBigDecimal("1".equals(transType) ? "amount" : "transAmount"));
				}
			}
		}
		Collections.sort(found, (a, b) -> (b.getString("transDate") + b.getString("transTime"))
				.compareTo(a.getString("transDate") + a.getString("transTime")));
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
			rows.add(found.get(i));
		}
		Properties reply = PospState.reply("00", "查询成功");
		reply.put("count", Integer.toString(found.size()));
		reply.put("amount", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
		reply.put("transInfo", rows.toJSONString());
		return reply;
	}
}
