/*
 * Stand-in for the backend's QR payment servlets ("passiveQrcodePay", "qrcodeOrderQuery", "swiperPay", "orderQuery").
 */
package posp.server;

import java.util.Properties;

class QrcodeServlet implements PospServer.Servlet {

	private final PospState state;

	private final String name;

	QrcodeServlet(PospState state, String name) {
		this.state = state;
		this.name = name;
	}

	@Override
	public Properties service(Properties request) {
		return PospState.reply("12", "暂不支持" + "[" + name + "]");
	}
}
