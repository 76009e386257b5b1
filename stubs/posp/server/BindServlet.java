/*
 * Stand-in for the backend's "bind" servlet: binds a terminal of the stock to the merchant.
 * A serial not in stock, or bound to another merchant, is refused with its message; a serial
 * already bound to the user's own merchant is answered as bound again (the app keeps one row per
 * serial, TermDao's t_term has serialno as its key), with its termType.
 */
package posp.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Properties;

class BindServlet implements PospServer.Servlet {

	private final PospState state;

	BindServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		JSONObject user = state.user(request);
		if (user == null) {
			return PospState.unknownUser(request);
		}
		String serialno = request.getProperty("serialno");
		JSONObject term = PospState.find(state.terms, "serialno", serialno);
		if (term == null) {
			return PospState.reply("25", "终端[" + serialno + "]不存在");
		}
		String merchId = user.getString("merchId");
		String boundTo = term.getString("merchId");
		if (!boundTo.isEmpty() && !boundTo.equals(merchId)) {
			return PospState.reply("94", "终端[" + serialno + "]已被其他商户绑定");
		}
		term.put("merchId", merchId);
		Properties reply = PospState.reply("00", "绑定成功");
		reply.put("termType", term.getString("termType"));
		return reply;
	}
}
