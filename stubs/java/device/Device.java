// Stand-in for the phone the app runs on: starts the platform (the maker's server stand-in) on loopback,
// boots Robolectric, launches the app's launcher activity, then reads typed commands one a line and
// prints the screen after each. Commands:
//   show | tap ID [LIST POS [CHILD]] | type ID TEXT | pick ID POS [CHILD] | long ID POS [CHILD] | pull ID | yes | no | neutral | back
//   network on|off | call NUMBER [video] | crash | wait SECONDS | quit
package device;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.MyConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.fenvavia.imsdroid.Engine;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import platform.Platform;

@RunWith(RobolectricTestRunner.class)
public class Device {
	/** The file the device's log goes to; the logcat stand-in (stubs/bin/logcat) reads it. */
	public static final String LOG = System.getenv().getOrDefault("DEVICE_LOG", "/tmp/icatch-device.log");

	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(Device.class);
		for (Failure f : r.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** Routes the app's log to the device log file, as logcat would see it. */
	public static void logToFile() throws Exception {
		ShadowLog.stream = new PrintStream(new FileOutputStream(LOG, true), true, "UTF-8");
	}

	@Test
	public void run() throws Exception {
		logToFile();
		MainActivity.isConference = !"0".equals(System.getenv("CONFERENCE"));	// CONFERENCE=0: the app's non-conference build
		Platform platform = new Platform(new File(System.getProperty("platform.file", "stubs/platform.txt")));
		platform.start(Integer.getInteger("platform.port", 0));
		System.out.println("platform: 127.0.0.1:" + platform.getPort());
		Phone phone = new Phone(System.getProperty("line.number", "13800000009"));
		phone.launch(MainActivity.class);
		System.out.print(phone.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (!phone.ended && (line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+", 3);
			if (w[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				if ("quit".equals(w[0])) {
					break;
				}
				command(phone, platform, w);
			} catch (RuntimeException e) {
				System.out.println("error: " + e);
			}
			// Unlike a real phone, the main looper runs only in settle: each command, even a
			// failed or unknown one, gets 1.5 s of quiet before the screen is printed.
			phone.settle(1500);
			System.out.print(phone.screen());
		}
		platform.stop();
	}

	static void command(Phone phone, Platform platform, String[] w) throws Exception {
		switch (w[0]) {
		case "show":
			break;
		case "tap":
			if (w.length > 2) {	// tap ID LIST POS [CHILD]: in a list row
				String[] r = w[2].split("\\s+");
				phone.tapInRow(w[1], r[0], Integer.parseInt(r[1]), r.length > 2 ? Integer.parseInt(r[2]) : -1);
			} else {
				phone.tap(w[1]);
			}
			break;
		case "type":
			phone.type(w[1], w.length > 2 ? w[2] : "");
			break;
		case "pick":
		case "long":
			String[] p = (w.length > 2 ? w[2] : "0").split("\\s+");
			if ("long".equals(w[0])) {
				phone.longPick(w[1], Integer.parseInt(p[0]), p.length > 1 ? Integer.parseInt(p[1]) : -1);
			} else {
				phone.pick(w[1], Integer.parseInt(p[0]), p.length > 1 ? Integer.parseInt(p[1]) : -1);
			}
			break;
		case "pull":
			phone.pull(w[1]);
			break;
		case "yes":
		case "no":
		case "neutral":
			phone.press(w[0]);
			break;
		case "back":
			phone.back();
			break;
		case "network":
			phone.setNetwork("on".equals(w[1]), true);
			break;
		case "call":
			String me = Engine.getInstance().getConfigurationService().getString(MyConfiguration.USER_ID, "");
			platform.getSipBridge().deviceCall(w[1], me, w.length > 2 && "video".equals(w[2]));
			break;
		case "crash":
			phone.crash();
			break;
		case "wait":
			phone.settle((long) (Double.parseDouble(w[1]) * 1000));
			break;
		default:
			System.out.println("unknown command: " + w[0]);
		}
	}
}
