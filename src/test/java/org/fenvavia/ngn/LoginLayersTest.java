package org.fenvavia.ngn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telnera.icatch.AppTest;
import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.session.LoginSession;

import java.util.ArrayList;
import java.util.List;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventTypes;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The layers under the login: HTTP TM_Login, the commframe login and SIP registration, against the platform. */
public class LoginLayersTest extends AppTest {
	/**
	 * Every broadcast the receiver gets, in arrival order; last() searches it from the end.
	 */
	private final List<Intent> seen = new ArrayList<Intent>();

	@Test
	public void httpLoginCommframeLoginAndRegistration() {
		// The receiver is registered before any login starts, so no broadcast is missed.
		phone.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				seen.add(intent);
			}
		}, filter(LoginSession.ACTION_HTTP_LOGIN, NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT));
		// The AS server is pointed at the platform's loopback port.
		MyConfiguration.saveASServer("127.0.0.1:" + platform.getPort());
		INgnConfigurationService config = Engine.getInstance().getConfigurationService();

		// commframe: startAvnComm -> onLoginResponse -> register -> REGISTRATION_OK
		act(() -> Engine.getInstance().getSipService().startAvnComm("13800000001", "123456", MyConfiguration.getASServer()));
		phone.settle(1500);
		assertEquals(NgnRegistrationEventTypes.REGISTRATION_OK, lastRegistration());
		assertTrue(Engine.getInstance().getSipService().isRegistered());
		// The commframe login stores an IMPI beginning with "8001" for the first user.
		assertTrue(config.getString(NgnConfigurationEntry.IDENTITY_IMPI, "").startsWith("8001"));

		// HTTP (the re-login): a wrong password gets its code, the right one stores the SIP settings and passes the version check
		config.putString(MyConfiguration.USER_ID, "13800000002", true);
		config.putString(MyConfiguration.USER_PWD, "wrong", true);
		// LoginSession reads the user id and password stored just above.
		act(() -> MyHttpService.getInstance().sendHttp(new LoginSession(), phone.app));
		assertEquals(403, last(LoginSession.ACTION_HTTP_LOGIN).getIntExtra("return_code", 0));
		config.putString(MyConfiguration.USER_PWD, "123456", true);
		act(() -> MyHttpService.getInstance().sendHttp(new LoginSession(), phone.app));
		Intent ok = last(LoginSession.ACTION_HTTP_LOGIN);
		assertEquals(200, ok.getIntExtra("return_code", 0));
		assertTrue(ok.getBooleanExtra(LoginSession.KEY_AUTH, false));
		// After the HTTP login, the second user's SIP identity and the P-CSCF host are in the
		// configuration.
		assertEquals("8002", config.getString(NgnConfigurationEntry.IDENTITY_IMPI, ""));
		assertEquals("127.0.0.1", config.getString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, ""));

		// a wrong SIP password fails the registration
		act(() -> Engine.getInstance().getSipService().unRegister());
		// register(null) then uses this stored password.
		config.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, "wrong", true);
		act(() -> Engine.getInstance().getSipService().register(null));
		assertEquals(NgnRegistrationEventTypes.REGISTRATION_NOK, lastRegistration());
	}

	private static IntentFilter filter(String... actions) {
		IntentFilter f = new IntentFilter();
		for (String a : actions) {
			f.addAction(a);
		}
		return f;
	}

	/** The latest broadcast of the action; of an HTTP action, the one with the answer. */
	private Intent last(String action) {
		// The loop walks from newest to oldest. A broadcast counts only if it has an embedded
		// event (registration) or a return_code (an HTTP answer), so HTTP broadcasts without an
		// answer are skipped.
		for (int k = seen.size() - 1; k >= 0; k--) {
			Intent i = seen.get(k);
			if (action.equals(i.getAction()) && (i.hasExtra(NgnEventArgs.EXTRA_EMBEDDED) || i.hasExtra("return_code"))) {
				return seen.get(k);
			}
		}
		// Failing here fails the test with the missing action named.
		throw new AssertionError("no " + action);
	}

	private NgnRegistrationEventTypes lastRegistration() {
		Intent i = last(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
		// Unpacks the event args carried in the embedded extra and returns their type.
		return ((NgnRegistrationEventArgs) i.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED)).getEventType();
	}
}
