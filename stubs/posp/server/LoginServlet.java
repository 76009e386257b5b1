/*
 * Stand-in for the backend's "login" servlet: checks the user's MD5 password and answers the
 * terminal, branch/app, merchant, multi-rate, user and refusal-reason data of the user's merchant.
 */
package posp.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Properties;

class LoginServlet implements PospServer.Servlet {

	private final PospState state;

	LoginServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		JSONObject user = PospState.find(state.users, "userName", request.getProperty("userName"));
		if (user == null || !user.getString("password").equalsIgnoreCase(request.getProperty("password"))) {
			return PospState.reply("01", "用户名或密码错误");
		}
		JSONObject merch = PospState.find(state.merchants, "id", user.getString("merchId"));
		Properties reply = PospState.reply("00", "登陆成功");

		JSONArray term = new JSONArray();
		for (JSONObject t : state.terms) {
			if (merch.getString("id").equals(t.getString("merchId"))) {
				JSONObject obj = new JSONObject();
				obj.put("serialno", t.getString("serialno"));
				obj.put("termType", t.getString("termType"));
				term.add(obj);
			}
		}
		reply.put("term", term.toJSONString());

		JSONObject app = (JSONObject) state.app.clone();
		app.put("appVersion", state.version());
		reply.put("branch", state.branch.toJSONString());
		reply.put("app", app.toJSONString());

		JSONObject m = (JSONObject) merch.clone();
		m.remove("multi");
		m.remove("reason");
		reply.put("merch", m.toJSONString());

		JSONArray multi = new JSONArray();
		for (Object id : merch.getJSONArray("multi")) {
			JSONObject type = (JSONObject) PospState.find(state.multiTypes, "id", (String) id).clone();
			type.remove("multiCode");
			type.remove("merchants");
			multi.add(type);
		}
		if (!multi.isEmpty()) {
			reply.put("multi", multi.toJSONString());
		}

		JSONObject u = new JSONObject();
		u.put("merchId", merch.getString("id"));
		u.put("trueName", user.getString("trueName"));
		reply.put("user", u.toJSONString());
		if (merch.containsKey("reason")) {
			reply.put("reason", merch.getString("reason"));
		}
		return reply;
	}
}
