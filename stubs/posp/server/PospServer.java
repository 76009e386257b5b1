/*
 * Stand-in for the payment backend ("POSP") that the app reaches through PospCommImpl: an HTTP server
 * (JDK com.sun.net.httpserver) under the context /posp, one handler per servlet name. Requests are
 * GBK XML Properties, RSA-encrypted (Base64, 128-byte blocks) when the app sets "encrypt"; replies are
 * plain GBK XML Properties. Stored files are served by GET /posp/files/<path>.
 * State (PospState) is seeded from stubs/posp/data (system property posp.data) and kept in memory.
 * Run alone: java posp.server.PospServer [port]   (default: system property posp.port, else 18080)
 */
package posp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;

public class PospServer {

	/** 私钥(RSA 1024, PKCS8, Base64), 与App中PospCommImpl的公钥成对 **/
	private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAMzVYiwUmr9JKlUUh8bZiNHIxlAr1pp1P44MhLPJUz8/dkWjSiAwpWZ510Iddzke2ywQDKO3MnEQcxpOJy6ZEtV79dwl6YHExSVj9DAXlN+gwZuVH1/z3iLLeWHfrCjpQmHfjV/xdMpDxrEANP9YbbcTaqzSx06FoOT40THURqQrAgMBAAECgYBSuyTJtRDDjeOhNYeZkyclxDgFDY/CFvUyhG/cxcXv18wHWGqKEdvcRf3hYFFVKtdPNrREM6wV6pTy3PoKYh0uj8G6m/Us7+vnOLUj/X+E53gm3WNdPV9JKtejSqy2eu5c07lMevtN6O2RhcgyrXgy8ZX2uGT9wYdTaMR7AmAOcQJBAOgNAnH8mN3UJD35r9nts/1iiMoGCAe9YCkEiXboB2rySDyPUDoWDH7i99hbzIqjOVQNiYRmGTUrtBL0G+dTLn0CQQDh+UTOXnFGy6SMlnkssbpH2eBt9j/zH/s63mWbimHAzgXs+hMoFPDBC59vq59qhBlrVJ/KwXmll/q33ivGRlXHAkEA0s1+uy5NcLeXdPWu2rsmF7m7qktwYBeZk6mbd3mxw2X2WY2XxCzjjSGDJfm/BvLg0Yq6spxNqg/Ztp4r+ymFwQJBAKYdqSAPuzPw5eDXiPJ7IFZLazlKqc4fN38aGBWUT7H9gcuoNkbjxewTkDv2LPWPcGQ/TEwvmC5MH+nkb8eM0ucCQC0Ptw9942SBRJorn0eLP6BPpndmdqyq8kxXEiOBRU6EZioXhe3ngXr5ah0sBX+4QhmfBvHqti8C8eVUN8RB+Mo=";

	private static HttpServer server;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("posp.port", 18080);
		start(port);
		System.out.println("[posp] 后台模拟服务已启动: http://localhost:" + port + "/posp");
	}

	public static synchronized void start(int port) throws Exception {
		PospState state = new PospState(new File(System.getProperty("posp.data", "stubs/posp/data")));
		server = HttpServer.create(new InetSocketAddress(port), 0);
		servlet("login", new LoginServlet(state));
		servlet("param", new ParamServlet(state));
		servlet("update", new UpdateServlet(state));
		servlet("message", new MessageServlet(state));
		servlet("file", new FileServlet(state));
		servlet("open", new OpenServlet(state));
		servlet("modPwd", new ModPwdServlet(state));
		servlet("modBasicInfo", new ModBasicInfoServlet(state));
		servlet("modSettleInfo", new ModSettleInfoServlet(state));
		servlet("bind", new BindServlet(state));
		servlet("signIn", new SignInServlet(state));
		for (String name : new String[] { "consum", "cardQuery" }) {
			servlet(name, new TransServlet(state, name));
		}
		servlet("transSummary", new TransSummaryServlet(state));
		servlet("transDetail", new TransDetailServlet(state));
		for (String name : new String[] { "passiveQrcodePay", "qrcodeOrderQuery", "swiperPay", "orderQuery" }) {
			servlet(name, new QrcodeServlet(state, name));
		}
		for (String name : new String[] { "cardValid", "handValid" }) {
			servlet(name, new CardValidServlet(state, name));
		}
		server.createContext("/posp/files/", ex -> {
			File file = state.file(ex.getRequestURI().getPath().substring("/posp/files/".length()));
			if (file == null || !file.isFile()) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, file.length());
				try (OutputStream os = ex.getResponseBody()) {
					Files.copy(file.toPath(), os);
				}
			}
			ex.close();
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** 一个Servlet名称对应一个处理器 **/
	interface Servlet {
		Properties service(Properties request) throws Exception;
	}

	private static void servlet(String name, Servlet servlet) {
		server.createContext("/posp/" + name, ex -> {
			Properties reply;
			try {
				reply = servlet.service(request(ex));
			} catch (Exception e) {
				e.printStackTrace();
				reply = PospState.reply("96", "系统异常: " + e.getMessage());
			}
			System.out.println("[posp] " + name + " -> " + reply.getProperty("respCode") + " " + reply.getProperty("message"));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			reply.storeToXML(out, null, "GBK");
			ex.sendResponseHeaders(200, out.size());
			try (OutputStream os = ex.getResponseBody()) {
				out.writeTo(os);
			}
		});
	}

	/** 读取请求报文: 以"<"开头的是明文XML, 否则是RSA加密后的Base64 **/
	private static Properties request(HttpExchange ex) throws Exception {
		byte[] body = ex.getRequestBody().readAllBytes();
		String text = new String(body, "GBK").trim();
		if (!text.startsWith("<")) {
			body = decrypt(text);
		}
		Properties request = new Properties();
		request.loadFromXML(new ByteArrayInputStream(body));
		return request;
	}

	private static byte[] decrypt(String base64) throws Exception {
		byte[] src = Base64.getMimeDecoder().decode(base64);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < src.length; i += 128) {
			out.write(cipher.doFinal(src, i, 128));
		}
		return out.toByteArray();
	}
}
