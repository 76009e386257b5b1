/*
 * Stand-in for the backend's "signIn" servlet: issues TMK and TPK for a terminal under the transport key.
 */
package posp.server;

import java.util.Properties;

class SignInServlet implements PospServer.Servlet {

	private final PospState state;

	SignInServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		return PospState.reply("12", "暂不支持" + "");
	}
}
