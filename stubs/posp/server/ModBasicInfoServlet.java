/*
 * Stand-in for the backend's "modBasicInfo" servlet: change of the merchant's real-name information.
 * The new name, merchant name, ID number, address and the three ID photos (stored files) are kept on the
 * merchant's record, so the next login answers them, and a merchant whose review was refused is under review
 * again; a name or ID number of another merchant and a file not in the file store are refused.
 */
package posp.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Properties;

class ModBasicInfoServlet implements PospServer.Servlet {

	private final PospState state;

	ModBasicInfoServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		JSONObject user = state.user(request);
		if (user == null) {
			return PospState.unknownUser(request);
		}
		// 请求字段 → 商户记录字段(与登录应答的merch相同)
		String[][] fields = { { "trueName", "legalName" }, { "merchName", "merchName" }, { "idcard", "identityCard" },
				{ "merchAddress", "address" }, { "cert1Path", "identity1Img" }, { "cert2Path", "identity2Img" },
				{ "cert3Path", "identity3Img" } };
		for (String[] field : fields) {
			Properties refused = state.incomplete(request, field[0]);
			if (refused != null) {
				return refused;
			}
		}
		JSONObject merch = state.merchOf(user);
		for (JSONObject other : state.merchants) {
			if (other != merch && other.getString("merchName").equals(request.getProperty("merchName"))) {
				return PospState.reply("15", "商户名称已经存在");
			}
			if (other != merch && other.getString("identityCard").equals(request.getProperty("idcard"))) {
				return PospState.reply("15", "该身份证号码已经存在");
			}
		}
		for (String[] field : fields) {
			merch.put(field[1], request.getProperty(field[0]));
		}
		PospState.resubmitted(merch);
		return PospState.reply("00", "修改成功");
	}
}
