/*
 * Stand-in for the backend's "message" servlet: SMS verification messages (msgType 4001 register, 4002 reset password).
 */
package posp.server;

import java.util.Properties;

class MessageServlet implements PospServer.Servlet {

	private final PospState state;

	MessageServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		return PospState.reply("12", "暂不支持" + "");
	}
}
