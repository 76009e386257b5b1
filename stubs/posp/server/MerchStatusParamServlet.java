/*
 * Stand-in for the backend's "param" query 3103: the merchant's status, audit and judgement status.
 */
package posp.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Properties;

class MerchStatusParamServlet implements PospServer.Servlet {

	private final PospState state;

	MerchStatusParamServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		JSONObject user = PospState.find(state.users, "userName", request.getProperty("userName"));
		if (user == null) {
			return PospState.reply("14", "用户[" + request.getProperty("userName") + "]不存在");
		}
		JSONObject merch = PospState.find(state.merchants, "id", user.getString("merchId"));
		JSONObject result = new JSONObject();
		for (String key : new String[] { "status", "auditStatus", "judgStatus" }) {
			result.put(key, merch.getString(key));
		}
		Properties reply = PospState.reply("00", "查询成功");
		reply.put("result", result.toJSONString());
		return reply;
	}
}
