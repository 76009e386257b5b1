/*
 * Stand-in for the backend's "param" query 3103: the merchant's status, audit and judgement status.
 */
package posp.server;

import java.util.Properties;

class MerchStatusParamServlet implements PospServer.Servlet {

	private final PospState state;

	MerchStatusParamServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		return PospState.reply("12", "暂不支持" + "");
	}
}
