/*
 * Stand-in for the backend's "param" queries of registration and settlement card (3201, 3202, 3203, 3022, 3031).
 */
package posp.server;

import java.util.Properties;

class RegisterParamServlet implements PospServer.Servlet {

	private final PospState state;

	RegisterParamServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		return PospState.reply("12", "暂不支持" + "");
	}
}
