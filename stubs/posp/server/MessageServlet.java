/*
 * Stand-in for the backend's "message" servlet: SMS verification messages (msgType 4001 register, 4002 reset password).
 * The app makes the code (arg1); the stand-in checks the mobile against its users, delivers nothing and keeps what it sent.
 */
package posp.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

class MessageServlet implements PospServer.Servlet {

	private final PospState state;

	/** 已发送的短信: mobile, msgType, text **/
	final List<JSONObject> sent = new ArrayList<JSONObject>();

	MessageServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		String msgType = request.getProperty("msgType");
		String mobile = request.getProperty("mobile", "");
		String code = request.getProperty("arg1", "");
		if (!mobile.matches("1\\d{10}")) {
			return PospState.reply("30", "手机号码[" + mobile + "]有误");
		}
		if (!code.matches("\\d{4}")) {
			return PospState.reply("30", "验证码格式有误");
		}
		boolean registered = PospState.find(state.users, "userName", mobile) != null;
		String text;
		if ("4001".equals(msgType)) {
			if (registered) {
				return PospState.reply("15", "手机号码[" + mobile + "]已注册");
			}
			text = "您的注册验证码为" + code + ",请勿泄露给他人。";
		} else if ("4002".equals(msgType)) {
			if (!registered) {
				return PospState.reply("14", "用户[" + mobile + "]不存在");
			}
			text = "您正在找回登录密码,验证码为" + code + ",请勿泄露给他人。";
		} else {
			return PospState.reply("12", "不支持的短信类型[" + msgType + "]");
		}
		JSONObject msg = new JSONObject();
		msg.put("mobile", mobile);
		msg.put("msgType", msgType);
		msg.put("text", text);
		synchronized (sent) {
			sent.add(msg);
		}
		System.out.println("[posp] 短信 " + mobile + ": " + text);
		return PospState.reply("00", "短信已发送");
	}
}
