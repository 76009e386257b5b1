/*
 * Stand-in for the backend's "modPwd" servlet: type 1 changes a password after checking the old MD5, type 2 resets a forgotten one.
 */
package posp.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Properties;

class ModPwdServlet implements PospServer.Servlet {

	private final PospState state;

	ModPwdServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		String type = request.getProperty("type");
		String newPassword = request.getProperty("newPassword", "");
		JSONObject user = state.user(request);
		if (user == null) {
			return PospState.unknownUser(request);
		}
		if (!newPassword.matches("[0-9a-fA-F]{32}")) {
			return PospState.reply("30", "新密码格式有误");
		}
		if ("1".equals(type)) {
			if (!user.getString("password").equalsIgnoreCase(request.getProperty("oldPassword"))) {
				return PospState.reply("01", "原始密码错误");
			}
		} else if (!"2".equals(type)) {
			return PospState.reply("12", "不支持的修改类型[" + type + "]");
		}
		user.put("password", newPassword.toLowerCase());
		return PospState.reply("00", "密码修改成功");
	}
}
