package com.telnera.icatch;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;
import com.telnera.icatch.service.SessionParser;
import com.telnera.icatch.session.PhoneSession;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The HTTP layer under the TM_* jobs, called directly where no screen reaches it: two requests in flight are each answered to their own session, a reply that is no TM_* answer, an empty value in a reply, the password of a phone change kept out of the log. */
public class HttpLayerTest extends AppTest {
	@Test
	public void requestsAndReplies() throws Exception {
		// 一个回显请求内容的 HTTP 服务器; /html 答一个网页
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The echoed body behind return_code=200 shows which request each reply answers.
			byte[] b = (ex.getRequestURI().getPath().equals("/html") ? "<html>iCatch</html>" : "return_code=200&" + body).getBytes(StandardCharsets.UTF_8);
			try {
				// The 100 ms delay keeps both requests in flight at once, so crossed replies would
				// show.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		web.start();
		String url = "http://127.0.0.1:" + web.getAddress().getPort();
		// Each session has its own action name and body.
		MyHttpSession a = new MyHttpSession("icatch.test.A", url + "/", "n=1");
		MyHttpSession b = new MyHttpSession("icatch.test.B", url + "/", "n=2");
		act(() -> {
			MyHttpService.getInstance().sendHttp(a, phone.app);
			MyHttpService.getInstance().sendHttp(b, phone.app);
		});
		assertEquals("return_code=200&n=1", a.response);
		assertEquals("return_code=200&n=2", b.response);

		// A web page is not a TM_* answer. The screen stays on LogoConfScreen and code_4040 is
		// toasted.
		act(() -> MyHttpService.getInstance().sendHttp(new MyHttpSession("icatch.test.HTML", url + "/html", "n=3"), phone.app));
		assertEquals("LogoConfScreen", screen());
		assertEquals(string(R.string.code_4040), toast());
		web.stop(0);

		// An empty value such as warning= reads as "" and the pair after it still parses.
		SessionParser p = new SessionParser("return_code=200&warning=&session_id=5a3f");
		assertEquals("", p.getStringAt("warning"));
		assertEquals("5a3f", p.getStringAt("session_id"));

		// The reply is set by hand and parsed; the password in it must appear in no log line.
		PhoneSession phoneChange = new PhoneSession("13800000008");
		phoneChange.response = "return_code=200&user_password=246810";
		phoneChange.parseResponse(new Intent());
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).contains("246810")));
	}
}
