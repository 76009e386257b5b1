/*
 * Stand-in for the backend's card validation servlets ("cardValid", "handValid") and the card risk queries (param 3204, 3206).
 * Each seed card names its holder (holderName, idcard, mobile). Its validation lives on the card's record:
 * validStatus ("1" photos under review, "2" validated, "3" refused; absent: never validated), validReason,
 * validFails (failed identity checks) and the photos of the last photo validation.
 * 3204: result 1 for a validated card (no further check), else 0. 3206: the photo validation's status and reason;
 * a card never submitted is answered "25", so the app asks for the holder's identity.
 * cardValid compares name, ID number and phone with the holder's; after MAX_FAILS failed checks the card
 * may only be validated by photos. handValid takes the three uploaded photos and puts the card under review.
 */
package posp.server;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Properties;

class CardValidServlet implements PospServer.Servlet {

	/** 身份验证最多失败次数, 之后只能拍照认证 **/
	static final int MAX_FAILS = 3;

	private final PospState state;

	private final String name;

	CardValidServlet(PospState state, String name) {
		this.state = state;
		this.name = name;
	}

	@Override
	public Properties service(Properties request) {
		if (PospState.find(state.users, "userName", String.valueOf(request.getProperty("userName"))) == null) {
			return PospState.reply("14", "用户[" + request.getProperty("userName") + "]不存在");
		}
		String cardno = "param".equals(name) ? request.getProperty("arg1") : request.getProperty("cardno");
		JSONObject card = PospState.find(state.cards, "cardno", String.valueOf(cardno));
		if (card == null) {
			return PospState.reply("14", "无效卡号[" + cardno + "]");
		}
		synchronized (card) {
			if ("cardValid".equals(name)) {
				return identity(card, request);
			} else if ("handValid".equals(name)) {
				return photos(card, request);
			} else if ("3204".equals(request.getProperty("queryType"))) {
				Properties reply = PospState.reply("00", "查询成功");
				reply.put("result", "2".equals(card.getString("validStatus")) ? "1" : "0");
				return reply;
			}
			String status = card.getString("validStatus");
			if (status == null) {
				return PospState.reply("25", "该卡未提交认证");
			}
			JSONObject result = new JSONObject();
			result.put("status", status);
			result.put("reason", card.getString("validReason"));
			Properties reply = PospState.reply("00", "查询成功");
			reply.put("result", result.toJSONString());
			return reply;
		}
	}

	/** cardValid: 持卡人姓名、身份证号、手机号与开卡信息一致即验证通过 **/
	private Properties identity(JSONObject card, Properties request) {
		int fails = card.getIntValue("validFails");
		if (fails >= MAX_FAILS) {
			return PospState.reply("65", "验证次数超过限制,请进行照片认证");
		}
		if (card.getString("holderName").equals(request.getProperty("trueName"))
				&& card.getString("idcard").equalsIgnoreCase(request.getProperty("idcard"))
				&& card.getString("mobile").equals(request.getProperty("mobile"))) {
			card.put("validStatus", "2");
			card.put("validFails", 0);
			return PospState.reply("00", "验证成功");
		}
		card.put("validFails", fails + 1);
		return PospState.reply("62", "持卡人信息与银行卡不符");
	}

	/** handValid: 三张照片(身份证正面、银行卡正面、手持身份证)都已上传, 该卡进入审核 **/
	private Properties photos(JSONObject card, Properties request) {
		for (String key : new String[] { "cardPath", "bankPath", "cardHold" }) {
			String path = request.getProperty(key);
			File file = path == null || path.isEmpty() ? null : state.file(path);
			if (file == null || !file.isFile()) {
				return PospState.reply("30", "照片[" + key + "]未上传");
			}
		}
		for (String key : new String[] { "cardPath", "bankPath", "cardHold", "customTraceno", "amount", "bizType" }) {
			card.put(key, request.getProperty(key));
		}
		card.put("validStatus", "1");
		card.put("validReason", "");
		return PospState.reply("00", "已提交认证");
	}
}
