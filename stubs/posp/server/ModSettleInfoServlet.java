/*
 * Stand-in for the backend's "modSettleInfo" servlet: change of the merchant's settlement card.
 * The new account number, account name, bank branch (with its bankno from the seed branches.json) and the two
 * card photos (stored files) are kept on the merchant's record, so the next login answers them, and a merchant whose review
 * was refused is under review again; an unknown branch and a file not in the file store are refused.
 */
package posp.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Properties;

class ModSettleInfoServlet implements PospServer.Servlet {

	private final PospState state;

	ModSettleInfoServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		JSONObject user = state.user(request);
		if (user == null) {
			return PospState.unknownUser(request);
		}
		// 请求字段 → 商户记录字段(与登录应答的merch相同)
		String[][] fields = { { "accountno", "accountno" }, { "accountName", "accountName" }, { "bankName", "bankName" },
				{ "bank1Path", "card1Img" }, { "bank2Path", "card2Img" } };
		for (String[] field : fields) {
			Properties refused = state.incomplete(request, field[0]);
			if (refused != null) {
				return refused;
			}
		}
		JSONObject branch = PospState.find(state.branches, "value", request.getProperty("bankName"));
		if (branch == null) {
			return PospState.reply("25", "开户行[" + request.getProperty("bankName") + "]不存在");
		}
		JSONObject merch = state.merchOf(user);
		merch.put("bankno", branch.getString("bankno"));
		for (String[] field : fields) {
			merch.put(field[1], request.getProperty(field[0]));
		}
		PospState.resubmitted(merch);
		return PospState.reply("00", "修改成功");
	}
}
