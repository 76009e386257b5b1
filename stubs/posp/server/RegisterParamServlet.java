/*
 * Stand-in for the backend's "param" queries of the registration screens: 3201 users with this
 * mobile, 3202 merchants with this name, 3203 merchants with this ID number, 3022 the bank of a
 * card number (longest BIN of the seed bins.json), 3031 the branch names of a bank type (3 digits)
 * in an area code (4 digits), from the seed branches.json (a bankno is bank type + area code + ...).
 */
package posp.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

class RegisterParamServlet implements PospServer.Servlet {

	private final PospState state;
	private final List<JSONObject> bins;

	RegisterParamServlet(PospState state) throws IOException {
		this.state = state;
		bins = state.seed("bins.json");
	}

	@Override
	public Properties service(Properties request) {
		String queryType = request.getProperty("queryType");
		String arg1 = request.getProperty("arg1", "");
		switch (queryType) {
		case "3201":
			return count(state.users, "userName", arg1);
		case "3202":
			return count(state.merchants, "merchName", arg1);
		case "3203":
			return count(state.merchants, "identityCard", arg1);
		case "3022":
			return bank(arg1);
		default:
			return branches(arg1, request.getProperty("arg2", ""));
		}
	}

	/** 记录中某字段等于该值的条数 **/
	private static Properties count(List<JSONObject> list, String key, String value) {
		int count = 0;
		for (JSONObject obj : list) {
			if (value.equals(obj.getString(key))) {
				count++;
			}
		}
		Properties reply = PospState.reply("00", "查询成功");
		reply.put("result", Integer.toString(count));
		return reply;
	}

	/** 3022: 卡号的发卡行, 取最长的匹配卡BIN **/
	private Properties bank(String cardno) {
		JSONObject found = null;
		for (JSONObject bin : bins) {
			String b = bin.getString("bin");
			if (cardno.startsWith(b) && (found == null || b.length() > found.getString("bin").length())) {
				found = bin;
			}
		}
		if (cardno.length() < 16 || found == null) {
			return PospState.reply("14", "无法识别的卡号[" + cardno + "]");
		}
		JSONObject result = new JSONObject();
		result.put("bankCode", found.getString("bankCode"));
		result.put("bankName", found.getString("bankName"));
		Properties reply = PospState.reply("00", "查询成功");
		reply.put("result", result.toJSONString());
		return reply;
	}

	/** 3031: 某银行类型在某地区的营业网点 **/
	private Properties branches(String bankType, String areaCode) {
		JSONArray result = new JSONArray();
		for (JSONObject branch : state.branches) {
			if (branch.getString("bankno").startsWith(bankType + areaCode)) {
				JSONObject obj = new JSONObject();
				obj.put("value", branch.getString("value"));
				result.add(obj);
			}
		}
		if (result.isEmpty()) {
			return PospState.reply("25", "该地区没有此银行的营业网点");
		}
		Properties reply = PospState.reply("00", "查询成功");
		reply.put("result", result.toJSONString());
		return reply;
	}
}
