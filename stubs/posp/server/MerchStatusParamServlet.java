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
		JSONObject user = state.user(request);
		if (user == null) {
			return PospState.unknownUser(request);
		}
		JSONObject merch = state.merchOf(user);
		JSONObject result = new JSONObject();
		for (String key : new String[] { "status", "auditStatus", "judgStatus" }) {
			result.put(key, merch.getString(key));
		}
		Properties reply = PospState.reply("00", "查询成功");
		reply.put("result", result.toJSONString());
		return reply;
	}
}
