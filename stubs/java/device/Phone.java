// Stand-in for the phone under Robolectric: Android's activity manager (it follows started and finished
// activities and services), the screen and touch, network state, line number, address book, sensors and a crash.
package device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
	public final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();
	private long clock = System.currentTimeMillis();
	public boolean ended;
	private boolean crashed;	// the main thread died of an uncaught exception: its looper runs no more
	private int toasts;

	public Phone(String lineNumber) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(lineNumber);
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		setNetwork(true, false);
		// the display draws a frame only as real time passes (see settle)
		ShadowChoreographer.setPaused(true);
		// the speaker plays any sound for a second
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Starts an activity as the launcher would and follows what it starts. */
	public void launch(Class<? extends Activity> cls) {
		push(new Intent(app, cls).setAction(Intent.ACTION_MAIN));
		settle(2000);
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper in real time and follows activities and services until quiet for a while. */
	public void settle(long quietMs) {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < quietMs) {
			if (step()) {
				quietSince = System.currentTimeMillis();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** One turn: the main looper catches up with real time, then started and finished components are followed. */
	public boolean step() {
		long now = System.currentTimeMillis();
		if (!crashed) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.max(0, now - clock)));
		}
		clock = now;
		boolean changed = false;
		ShadowApplication sa = shadowOf(app);
		Intent i;
		List<Intent> started = new ArrayList<>();
		while ((i = sa.getNextStartedActivity()) != null) {
			started.add(0, i);	// Robolectric hands out the latest first: follow them in the order they were started
		}
		for (Intent s : started) {
			push(s);
			changed = true;
		}
		while ((i = sa.getNextStartedService()) != null) {
			startService(i);
			changed = true;
		}
		while ((i = sa.getNextStoppedService()) != null) {
			Class<?> cls = resolve(i, true);
			for (ServiceController<? extends Service> s : new ArrayList<>(services)) {
				if (s.get().getClass() == cls) {
					services.remove(s);
					s.destroy();
				}
			}
			changed = true;
		}
		for (int k = stack.size() - 1; k >= 0; k--) {
			ActivityController<? extends Activity> c = stack.get(k);
			if (c.get().isFinishing()) {
				boolean top = k == stack.size() - 1;
				stack.remove(k);
				if (top) {
					c.pause();
				}
				c.stop().destroy();
				if (top && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
				changed = true;
			}
		}
		// The program counts as ended once the last activity is gone, even while services are
		// still running, which Android would not treat as an end.
		if (stack.isEmpty() && !ended) {
			ended = true;
			changed = true;
		}
		return changed;
	}

	private Class<?> resolve(Intent i, boolean service) {
		try {
			if (i.getComponent() != null) {
				return Class.forName(i.getComponent().getClassName());
			}
			ResolveInfo ri = service ? app.getPackageManager().resolveService(i, 0) : app.getPackageManager().resolveActivity(i, 0);
			return ri == null ? null : Class.forName(service ? ri.serviceInfo.name : ri.activityInfo.name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private void push(Intent i) {
		Class<? extends Activity> cls = (Class<? extends Activity>) resolve(i, false);
		if (cls == null) {
			System.out.println("(no activity for " + i.getAction() + " " + i.getDataString() + " " + i.getExtras() + ")");
			return;
		}
		int flags = i.getFlags();
		for (int k = stack.size() - 1; k >= 0; k--) {
			ActivityController<? extends Activity> c = stack.get(k);
			// Unlike Android, any of these three flags reuses an instance found anywhere in the
			// stack: SINGLE_TOP alone also brings a lower one forward, CLEAR_TOP keeps the
			// instance instead of recreating it, and the top activity is finished even for
			// REORDER_TO_FRONT. Other flags are ignored.
			if (c.get().getClass() == cls && (flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
				if (k == stack.size() - 1) {
					c.newIntent(i);
					return;
				}
				stack.get(stack.size() - 1).pause();	// the one on top pauses before the other resumes
				current().finish();
				if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
					for (int j = k + 1; j < stack.size(); j++) {
						stack.get(j).get().finish();
					}
				}
				stack.remove(k);
				stack.add(c);
				c.newIntent(i).restart().resume();
				return;
			}
		}
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i);
		stack.add(c);
		c.setup();
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent i) {
		Class<? extends Service> cls = (Class<? extends Service>) resolve(i, true);
		if (cls == null) {
			return;
		}
		for (ServiceController<? extends Service> s : services) {
			if (s.get().getClass() == cls) {
				// Every start passes flags 0 and startId 1, unlike Android, where startId grows
				// with each start.
				s.startCommand(0, 1);
				return;
			}
		}
		ServiceController<? extends Service> s = Robolectric.buildService(cls, i);
		services.add(s);
		s.create().startCommand(0, 1);
	}

	/** Network state as the connectivity manager reports it, with the system's broadcast. */
	public void setNetwork(boolean wifi, boolean broadcast) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State st = wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo w = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(st.name()), ConnectivityManager.TYPE_WIFI, 0, true, st);
		NetworkInfo m = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
		// With wifi off, the active network is a disconnected wifi entry, not null as on Android;
		// mobile data is always disconnected.
		shadowOf(cm).setActiveNetworkInfo(w);
		if (broadcast) {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !wifi));
		}
	}

	/** An uncaught exception on the main thread, handed to the default handler as the runtime would. */
	public void crash() {
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		RuntimeException e = new RuntimeException("device crash command");
		// Unlike the runtime, the process lives on: activities stay and only the main looper
		// stops. With no default handler the exception is dropped.
		crashed = true;
		if (h != null) {
			h.uncaughtException(Thread.currentThread(), e);
		}
	}

	/** The dialog shown now, if any. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		Context c = d == null ? null : d.getContext();
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		// the windows of a destroyed activity are gone with it
		return d != null && d.isShowing() && !(c instanceof Activity && ((Activity) c).isDestroyed()) ? d : null;
	}

	private View root() {
		Dialog d = dialog();
		if (d != null) {
			return d.getWindow().getDecorView();
		}
		Activity a = current();
		return a == null ? null : a.getWindow().getDecorView();
	}

	/** A view of the dialog or the current screen, by its id name. */
	public View find(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		id = id != 0 ? id : app.getResources().getIdentifier(idName, "id", "android");	// e.g. a menu's select_dialog_listview
		View r = root();
		View v = "-".equals(idName) ? bareEdit(r) : r == null || id == 0 ? null : r.findViewById(id);
		if (v == null && current() != null && id != 0) {
			v = current().findViewById(id);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName);
		}
		return v;
	}

	public void tap(String idName) {
		View v = find(idName);
		if (!v.performClick()) {
			v.callOnClick();
		}
	}

	public void type(String idName, String text) {
		((TextView) find(idName)).setText(text);
	}

	/** Taps a list row; for an expandable list, a child of a group (child -1: the group). */
	public void pick(String idName, int pos, int child) {
		AdapterView<?> list = (AdapterView<?>) find(idName);
		if (list instanceof ExpandableListView) {
			ExpandableListView e = (ExpandableListView) list;
			e.expandGroup(pos);
			long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(pos) : ExpandableListView.getPackedPositionForChild(pos, child);
			pos = e.getFlatListPosition(packed);
		}
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
	}

	/** Long-presses a list row (of an expandable list: group POS, child CHILD): the list's listener, else its context menu. */
	public void longPick(String idName, int pos, int child) {
		AdapterView<?> list = (AdapterView<?>) find(idName);
		View row = row(list, pos, child);
		pos = list.getPositionForView(row);
		if (list.getOnItemLongClickListener() == null || !list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getAdapter().getItemId(pos))) {
			list.showContextMenuForChild(row);
		}
	}

	/** Taps the view with id name ID in a row of a list (of an expandable list: group POS, child CHILD). */
	public void tapInRow(String idName, String listName, int pos, int child) {
		View v = row((AdapterView<?>) find(listName), pos, child).findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
		if (!v.isEnabled()) {
			throw new IllegalStateException(idName + " is disabled");
		}
		if (!v.performClick()) {
			v.callOnClick();
		}
	}

	/** The texts of a list row as the list shows it (of an expandable list: group POS, child CHILD). */
	public String shown(String listName, int pos, int child) {
		return texts(row((AdapterView<?>) find(listName), pos, child));
	}

	/** The row on screen: the list scrolled to it and laid out (an expandable list's group expanded). */
	private static View row(AdapterView<?> list, int pos, int child) {
		if (list instanceof ExpandableListView) {
			((ExpandableListView) list).expandGroup(pos);
			pos = ((ExpandableListView) list).getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(pos) : ExpandableListView.getPackedPositionForChild(pos, child));
		}
		scroll(list, pos);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** The list scrolled to flat position POS and laid out. */
	private static void scroll(AdapterView<?> list, int pos) {
		list.setSelection(pos);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** Scrolls a list to its top, drags it down further and lets go (pull to refresh). */
	public void pull(String idName) {
		View v = find(idName);
		scroll((AdapterView<?>) v, 0);
		long t = android.os.SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, d = v.getResources().getDisplayMetrics().density * 100;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 1 + d, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 1 + d, 0));
	}

	/** Presses a dialog button: yes (positive), no (negative) or neutral. */
	public void press(String which) {
		AlertDialog d = (AlertDialog) dialog();
		if (d == null) {
			throw new IllegalStateException("no dialog");
		}
		int b = "yes".equals(which) ? AlertDialog.BUTTON_POSITIVE : "no".equals(which) ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
		d.getButton(b).performClick();
	}

	public void back() {
		current().onBackPressed();
	}

	/** What the screen shows: the screen's class, its texts by view id, the latest toast and an open dialog. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity a = current();
		sb.append("screen: ").append(a == null ? "(none: the program has ended)" : a.getClass().getSimpleName()).append('\n');
		if (a != null) {
			dump(a.getWindow().getDecorView(), sb, "  ");
			// a text shown in a window of its own over the screen (e.g. a list's index letter)
			for (View w : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
				if (w instanceof TextView && w.getVisibility() == View.VISIBLE) sb.append("overlay: ").append(((TextView) w).getText()).append('\n');
			}
		}
		if (ShadowToast.shownToastCount() != toasts) {
			toasts = ShadowToast.shownToastCount();
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		Dialog d = dialog();
		if (d != null) {
			sb.append("dialog:\n");
			if (d instanceof AlertDialog) {
				CharSequence title = shadowOf((AlertDialog) d).getTitle(), msg = shadowOf((AlertDialog) d).getMessage();
				if (title != null && title.length() > 0) sb.append("  title: ").append(title).append('\n');
				if (msg != null) sb.append("  message: ").append(msg).append('\n');
				String[] names = {"yes", "no", "neutral"};
				int[] ids = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
				for (int k = 0; k < 3; k++) {
					TextView b = ((AlertDialog) d).getButton(ids[k]);
					if (b != null && b.getVisibility() == View.VISIBLE) sb.append("  [").append(names[k]).append("] ").append(b.getText()).append('\n');
				}
			}
			dump(d.getWindow().getDecorView(), sb, "  ");
		}
		return sb.toString();
	}

	private void dump(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = null;
		if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f) {
			try {
				name = v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				name = null;
			}
		}
		if (v instanceof EditText && v.getId() == View.NO_ID) {
			name = "-";
		}
		if (name != null && v instanceof TextView && !(v.getParent() instanceof AdapterView)) {
			TextView t = (TextView) v;
			sb.append(indent).append(name).append(v instanceof EditText ? " [edit]" : "")
					.append(v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [on]" : " [off]") : "")
					.append(": ").append(t.getText()).append('\n');
		} else if (name != null && !(v instanceof ViewGroup) && v.isClickable()) {
			sb.append(indent).append(name).append(" [button]\n");
		}
		if (v instanceof ExpandableListView) {
			ExpandableListAdapter ad = ((ExpandableListView) v).getExpandableListAdapter();
			sb.append(indent).append(name).append(" [list]\n");
			for (int g = 0; ad != null && g < ad.getGroupCount(); g++) {
				sb.append(indent).append("  ").append(g).append(": ").append(texts(ad.getGroupView(g, false, null, (ViewGroup) v))).append('\n');
				for (int c = 0; c < ad.getChildrenCount(g); c++) {
					sb.append(indent).append("    ").append(g).append('.').append(c).append(": ").append(texts(ad.getChildView(g, c, c == ad.getChildrenCount(g) - 1, null, (ViewGroup) v))).append('\n');
				}
			}
			return;
		}
		if (v instanceof AdapterView) {
			ListAdapter ad = (ListAdapter) ((AdapterView<?>) v).getAdapter();
			name = name == null && v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : name;
			sb.append(indent).append(name).append(" [list]\n");
			for (int p = 0; ad != null && p < ad.getCount(); p++) {
				sb.append(indent).append("  ").append(p).append(": ").append(texts(ad.getView(p, null, (ViewGroup) v))).append('\n');
			}
			return;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) {
				dump(g.getChildAt(k), sb, indent);
			}
		}
	}

	/** The first edit field without an id under v (a dialog's bare EditText): "-" for type and in the screen. */
	private static EditText bareEdit(View v) {
		if (v instanceof EditText && v.getId() == View.NO_ID) {
			return (EditText) v;
		}
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			EditText e = bareEdit(((ViewGroup) v).getChildAt(k));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			if (v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(v.isEnabled() ? " | " : " [disabled] | ");
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {	// a tick image (check_on/off_*): [on]/[off]
			int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
			String n = res > 0 ? v.getResources().getResourceEntryName(res) : "";
			if (n.startsWith("check_")) sb.append(n.startsWith("check_on") ? "[on] | " : "[off] | ");
			if (n.startsWith("presence_")) sb.append('[').append(n.substring(9)).append("] | ");	// a presence icon: [online], [busy], ...
		} else if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) sb.append(texts(((ViewGroup) v).getChildAt(k)));
		}
		return sb.toString();
	}
}
