// The example host: does Unity's part under Robolectric (the Android host). It starts the platform
// stand-in, creates the game's activity and runs script lines of UnityProxy calls, printing what the
// player would see.
package com.ralnevan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.cn.autoupdate.DownloadService;
import com.ralnevan.android.http.VolleyManager;
import com.ralnevan.mobagexpromotion.DataControlService;
import com.ralnevan.android.unity3d.UnityProxy;
import com.ralnevan.standin.PlatformServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Drives the SDK inside Robolectric. The constructor prepares the package manager, the services
 * and the game activity. Each script line goes through line(), which dispatches on its first word
 * and then calls settle(). settle() runs the looper and report() until output stops changing.
 * Everything the player would see is printed and kept in out, which saw() searches.
 */
public class Host {
	/** The SDK classes whose static (or getInstance()) methods a script line may call by name. */
	private static final String[] CALLABLE = { "com.ralnevan.android.Ralnevan",
			"com.ralnevan.android.PurchaseController", "com.ralnevan.mobagexpromotion.RalnevanXPromotion" };

	/** The SDK's services, created once as Android would and handed the intents that start or bind them. */
	@SuppressWarnings("unchecked")
	private static final Class<? extends Service>[] SERVICES = new Class[] { DownloadService.class, DataControlService.class };

	/**
	 * The SDK's HTTP traffic and the development config both point here; the size of its recorded
	 * calls tells settle() whether requests are still arriving.
	 */
	public final PlatformServer server;
	/**
	 * Running services by class name, so report() can hand them the intents the SDK starts them
	 * with.
	 */
	private final Map<String, Service> services = new HashMap<String, Service>();
	/**
	 * Listener proxies by the name a script gives them; using a name again passes the same object
	 * again.
	 */
	private final Map<String, Object> listeners = new HashMap<String, Object>();
	/**
	 * Every output line in order; engine messages are added here by report() without being printed
	 * to stdout.
	 */
	public final List<String> out = new ArrayList<String>();
	public final ActivityController<GameActivity> game;
	/**
	 * SDK activities opened over the game, with the last one on top; the game is below them all.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	private final Application app;
	/**
	 * The dialog last printed and its texts, so report() prints a dialog again only when a new one
	 * shows or the texts of the top one change.
	 */
	private Dialog lastDialog;
	private String lastDialogTexts;
	/**
	 * Counts of shown toasts and sent broadcasts already printed; report() prints from these
	 * indexes on.
	 */
	private int toasts;
	private int broadcasts;
	/** The notifications printed so far; one posted again under the same id is a new object. */
	private final Set<android.app.Notification> notifications = Collections.newSetFromMap(new IdentityHashMap<android.app.Notification, Boolean>());
	/**
	 * Set the first time the game activity is seen finishing, so its CLOSED line prints once.
	 */
	private boolean gameClosed;

	public Host(String seedJson) throws Exception {
		server = new PlatformServer(seedJson);
		app = RuntimeEnvironment.getApplication();
		// The server's development config is written into the app's files dir before the game
		// activity is created.
		File config = new File(app.getFilesDir(), ".ralnevan.debug.internal.json");
		config.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(config);
		writer.write(server.developmentConfig());
		writer.close();
		// the cross-promotion hosts are reached through the stand-in
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		for (Class<? extends Service> cls : SERVICES) {
			// Each service is created once; bindService for its intent then returns the binder
			// from this instance's onBind.
			Service running = Robolectric.buildService(cls).create().get();
			services.put(cls.getName(), running);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
					new ComponentName(app, cls), running.onBind(new Intent(app, cls)));
		}
		UnityPlayer.clearMessages();
		// the game is the app's launcher activity, as a Unity game's is
		ComponentName launcher = new ComponentName(app, GameActivity.class);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
		// and the device has a browser and a store for links
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		for (String scheme : new String[] { "http", "https", "market" }) {
			view.addDataScheme(scheme);
		}
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, view);
		// setup() takes the game through create, start and resume; settle() then lets its startup
		// requests finish and prints what it showed.
		game = Robolectric.buildActivity(GameActivity.class).setup();
		settle();
	}

	public GameActivity activity() {
		return game.get();
	}

	/** Runs script lines, each followed by settle(). */
	public Host run(String... lines) throws Exception {
		for (String line : lines) {
			line(line);
		}
		return this;
	}

	/**
	 * Blank lines and lines starting with # are skipped without printing. The first word picks the
	 * command; a word with a dot is an SDK call, and any other unknown word a UnityProxy method.
	 * Example: "Ralnevan.foo 3" goes to call("Ralnevan.foo", "3"), while "foo bar" goes to
	 * unity("foo", "bar").
	 */
	public void line(String line) throws Exception {
		line = line.trim();
		if (line.length() == 0 || line.startsWith("#")) {
			return;
		}
		print("> " + line);
		int space = line.indexOf(' ');
		String word = space < 0 ? line : line.substring(0, space);
		String rest = space < 0 ? "" : line.substring(space + 1);
		if (word.equals("press")) {
			press(rest);
		} else if (word.equals("back")) {
			back();
		} else if (word.equals("tap")) {
			tap(rest);
		} else if (word.equals("page")) {
			WebView web = webView();
			// The URL is first offered to the web view's client, as a tapped link would be, and is
			// loaded only when the client does not take it over.
			if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, rest)) {
				web.loadUrl(rest);
			}
		} else if (word.equals("js")) {
			js(rest);
		} else if (word.equals("wait")) {
			// "wait N" advances the main looper's clock by N milliseconds and runs whatever comes
			// due in that time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(rest)));
		} else if (word.equals("fire")) {
			fireAlarms();
		} else if (word.equals("broadcast")) {
			broadcast(rest);
		} else if (word.equals("wifi")) {
			// the phone joins Wi-Fi: it becomes the active network, and the device says so
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
			// The broadcast is sent after the active network is set, so receivers that query
			// connectivity see Wi-Fi.
			broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		} else if (word.contains(".")) {
			call(word, rest);
		} else {
			unity(word, rest);
		}
		// Every command is followed by settle(), so its effects are printed before the next line
		// runs.
		settle();
	}

	/** Runs the main looper until the SDK's requests are answered and nothing is left to do. */
	public void settle() throws Exception {
		Looper main = Looper.getMainLooper();
		// Four stable rounds in a row end the loop. If 20 seconds of real time pass first, the
		// method returns without error.
		int stable = 0;
		// Starts at -1 so the first round can never count as stable.
		int lastCalls = -1;
		long deadline = System.currentTimeMillis() + 20000;
		while (stable < 4 && System.currentTimeMillis() < deadline) {
			// Each round advances the looper by 50 ms of its clock, then sleeps 40 ms of real time
			// for background threads to progress.
			shadowOf(main).idleFor(Duration.ofMillis(50));
			Thread.sleep(40);
			boolean changed = report();
			int calls = server.calls.size();
			boolean tasks = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0 || requestsBusy();
			// A round is stable only when nothing was reported, the server saw no new calls, no
			// AsyncTask or request is in flight, and the looper has nothing due. Any change resets
			// the count to zero.
			stable = (calls == lastCalls && !changed && !tasks && idle(main)) ? stable + 1 : 0;
			lastCalls = calls;
		}
	}

	/** True while the SDK's requests are not yet answered: HttpUtils threads, or Volley's queue (the login check's). */
	private static boolean requestsBusy() throws Exception {
		// Any live thread named HttpUtils means an SDK request is still running.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("HttpUtils")) {
				return true;
			}
		}
		// Volley's singleton is read by reflection; if it was never created, no Volley request can
		// be pending.
		Field instance = VolleyManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		VolleyManager volley = (VolleyManager) instance.get(null);
		if (volley == null) {
			return false;
		}
		Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		Set<?> requests = (Set<?>) current.get(volley.getRequestQueue());
		// The set is locked while read, as Volley locks it when adding and finishing requests on
		// other threads.
		synchronized (requests) {
			return !requests.isEmpty();
		}
	}

	/** True when nothing is due on the looper but what a TimerTask posted: the SDK's 33 ms tick, which never stops. */
	private static boolean idle(Looper looper) throws Exception {
		// The queue's linked messages are walked directly. A message due later never blocks
		// idleness. A message due now blocks it unless its callback's enclosing class is a
		// TimerTask. Example: a Runnable declared inside a TimerTask subclass and due now is
		// ignored, while a plain post() due now makes this false.
		Field head = MessageQueue.class.getDeclaredField("mMessages");
		Field next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		// The queue is locked during the walk because other threads enqueue into it.
		synchronized (looper.getQueue()) {
			for (Message m = (Message) head.get(looper.getQueue()); m != null; m = (Message) next.get(m)) {
				Class<?> poster = m.getCallback() == null ? null : m.getCallback().getClass().getEnclosingClass();
				if (m.getWhen() <= SystemClock.uptimeMillis() && (poster == null || !TimerTask.class.isAssignableFrom(poster))) {
					return false;
				}
			}
		}
		return true;
	}

	/** Prints what appeared since the last look; true when anything did. */
	private boolean report() throws Exception {
		// Order of checks: engine messages, dialog, toasts, broadcasts, notifications, started
		// services, started activities, then closing screens and the game. Each new item prints
		// once and marks a change.
		boolean changed = false;
		for (String message : drainMessages()) {
			out.add(message);
			changed = true;
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The texts are compared as well, so a dialog that keeps its window but changes its
		// content prints again.
		if (dialog != null && dialog.isShowing()
				&& (dialog != lastDialog || !texts(dialog.getWindow().getDecorView()).equals(lastDialogTexts))) {
			// a new dialog, or the one on top showing other texts
			lastDialog = dialog;
			lastDialogTexts = texts(dialog.getWindow().getDecorView());
			print("DIALOG " + lastDialogTexts);
			changed = true;
		}
		List<Toast> shown = shadowOf(app).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			print("TOAST " + toastText(shown.get(toasts)));
			changed = true;
		}
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (; broadcasts < sent.size(); broadcasts++) {
			print("BROADCAST " + describe(sent.get(broadcasts)));
			changed = true;
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<android.app.Notification> posted = shadowOf(nm).getAllNotifications();
		for (android.app.Notification n : posted) {
			// The set compares by identity, so a notification already printed returns false here
			// and is skipped.
			if (!notifications.add(n)) {
				continue;
			}
			print("NOTIFICATION " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " | "
					+ n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
			changed = true;
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			Service running = services.get(service.getComponent().getClassName());
			// Only known services with extras get the intent; a start without extras is drained
			// from the queue but neither printed nor delivered.
			if (running != null && service.getExtras() != null) {
				print("SERVICE " + describe(service));
				// Each delivery uses flags 0 and start id 1.
				running.onStartCommand(service, 0, 1);
				changed = true;
			}
		}
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			print("INTENT " + describe(started));
			// Activities are printed before they are opened, so lines printed by the new screen
			// follow its INTENT line.
			open(started);
			changed = true;
		}
		// The list is walked from the top down, so removing an entry does not skip the one after
		// it.
		for (int i = screens.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> screen = screens.get(i);
			if (screen.get().isFinishing()) {
				screens.remove(i);
				// The closing screen is paused before the game resumes, and stopped and destroyed
				// after, in the order a device uses when the last screen over an activity closes.
				screen.pause();
				// The game resumes only when this was the last screen and the game itself is not
				// finishing.
				if (screens.isEmpty() && !game.get().isFinishing()) {
					game.resume();
				}
				screen.stop().destroy();
				print("CLOSED " + screen.get().getClass().getSimpleName());
				changed = true;
			}
		}
		if (!gameClosed && game.get().isFinishing()) {
			gameClosed = true;
			print("CLOSED " + GameActivity.class.getSimpleName());
			changed = true;
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		// Intents without a component, such as browser or store links, are printed by report() but
		// not opened.
		if (intent.getComponent() == null) {
			return;
		}
		try {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			// The game's own activity, reached for example from a notification tap, is not stacked
			// again, and classes that are not activities are ignored.
			if (Activity.class.isAssignableFrom(cls) && cls != GameActivity.class) {
				// the game goes to the background under the SDK's screens, as on a device
				if (screens.isEmpty()) {
					// Only the first screen pauses the game; later screens stack over a game that
					// is already paused.
					game.pause();
				}
				screens.add(Robolectric.buildActivity((Class<Activity>) cls, intent).setup());
			}
		} catch (ClassNotFoundException e) {
			print("no such activity " + intent.getComponent().getClassName());
		}
	}

	private List<String> drainMessages() {
		List<String> result = new ArrayList<String>();
		// Messages may be added from other threads, so copying and clearing happen under the
		// list's lock.
		synchronized (UnityPlayer.messages) {
			for (UnityPlayer.Message message : UnityPlayer.messages) {
				result.add(message.toString());
			}
			UnityPlayer.messages.clear();
		}
		return result;
	}

	private void unity(String name, String argument) throws Exception {
		// The first public static UnityProxy method with that name and either no parameters or one
		// String is used. With no parameters the argument is dropped. A non-void result prints as
		// "name -> value", and an exception thrown inside prints its cause instead of stopping the
		// script.
		for (Method m : UnityProxy.class.getMethods()) {
			if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length <= 1
					&& (m.getParameterTypes().length == 0 || m.getParameterTypes()[0] == String.class)) {
				try {
					Object result = m.getParameterTypes().length == 0 ? m.invoke(null) : m.invoke(null, argument);
					if (m.getReturnType() != void.class) {
						print(name + " -> " + result);
					}
				} catch (java.lang.reflect.InvocationTargetException e) {
					print(name + " threw " + e.getCause());
				}
				return;
			}
		}
		print("no such UnityProxy call: " + name);
	}

	/** "Class.method arg arg": an SDK call outside UnityProxy, as the game makes it. */
	private void call(String target, String rest) throws Exception {
		// Example: "Ralnevan.foo 3 x" gives class "Ralnevan", method "foo" and args ["3", "x"].
		// The class name is matched against the end of each CALLABLE entry.
		String className = target.substring(0, target.lastIndexOf('.'));
		String methodName = target.substring(target.lastIndexOf('.') + 1);
		// Arguments are split on single spaces, so no argument can contain a space.
		String[] args = rest.length() == 0 ? new String[0] : rest.split(" ");
		for (String candidate : CALLABLE) {
			if (!candidate.endsWith("." + className)) {
				continue;
			}
			Class<?> cls = Class.forName(candidate);
			for (Method m : cls.getMethods()) {
				Class<?>[] types = m.getParameterTypes();
				int wanted = 0;
				for (Class<?> type : types) {
					// Context parameters take no script argument. A method matches on its name and
					// the count of its other parameters; the first such method in getMethods order
					// is used, without checking argument types.
					wanted += Context.class.isAssignableFrom(type) ? 0 : 1;
				}
				if (!m.getName().equals(methodName) || wanted != args.length) {
					continue;
				}
				Object[] values = new Object[types.length];
				for (int i = 0, a = 0; i < types.length; i++) {
					// Each Context slot gets the SDK's current activity, and the other slots take
					// script arguments left to right.
					values[i] = Context.class.isAssignableFrom(types[i]) ? Ralnevan.getCurrentActivity() : convert(types[i], args[a++]);
				}
				// Instance methods are called on the result of the class's static getInstance().
				Object self = Modifier.isStatic(m.getModifiers()) ? null : cls.getMethod("getInstance").invoke(null);
				try {
					Object result = m.invoke(self, values);
					if (m.getReturnType() != void.class) {
						print(target + " -> " + result);
					}
				} catch (java.lang.reflect.InvocationTargetException e) {
					print(target + " threw " + e.getCause());
				}
				return;
			}
		}
		print("no such call: " + target);
	}

	private Object convert(Class<?> type, final String value) {
		// Interfaces get a named proxy, and int, long and boolean values are parsed; every other
		// type gets the raw string. Example: "yes" for a boolean gives false, since
		// Boolean.parseBoolean accepts only "true", ignoring case. A non-number for int or long
		// throws out of line().
		if (type.isInterface()) {
			// a listener the game hands in: it prints each call; the same name gives the same one
			if (!listeners.containsKey(value)) {
				listeners.put(value, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// equals answers by identity; any other call is printed with its arguments
						// and returns null.
						if (method.getName().equals("equals")) {
							return proxy == args[0];
						}
						print("LISTENER " + value + " " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
						return null;
					}
				}));
			}
			return listeners.get(value);
		} else if (type == int.class) {
			return Integer.parseInt(value);
		} else if (type == long.class) {
			return Long.parseLong(value);
		} else if (type == boolean.class) {
			return Boolean.parseBoolean(value);
		}
		return value;
	}

	private void press(String label) {
		// Only the last printed dialog is searched. With no dialog yet, find gets null and returns
		// null, so the check below never reaches lastDialog.
		View button = find(lastDialog == null ? null : lastDialog.getWindow().getDecorView(), label);
		if (button == null || !lastDialog.isShowing()) {
			print("no button " + label);
			return;
		}
		button.performClick();
	}

	/** "tap <text or content description>": clicks that view where it shows on the top screen. */
	private void tap(String label) throws Exception {
		// The top screen is the last SDK screen, or the game when none is open. Unlike press, no
		// clickable flag is needed, but every ancestor of the view must be visible.
		Activity top = screens.isEmpty() ? game.get() : screens.get(screens.size() - 1).get();
		View view = findShown(top.getWindow().getDecorView(), label);
		if (view == null) {
			// else a notification in the status bar with that text
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
				// Notifications match on their full text, and the first one with a content intent
				// is sent as a tap on it would be.
				if (label.contentEquals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))
						&& n.contentIntent != null) {
					print("TAP notification " + label);
					n.contentIntent.send();
					return;
				}
			}
			print("no view " + label);
			return;
		}
		int[] at = new int[2];
		// The screen position is only printed; the click goes straight to the view.
		view.getLocationOnScreen(at);
		print("TAP " + label + " at " + at[0] + "," + at[1]);
		view.performClick();
	}

	private void back() {
		// Back goes to a showing dialog first, then to the top SDK screen; the game itself never
		// receives it.
		if (lastDialog != null && lastDialog.isShowing()) {
			lastDialog.onBackPressed();
		} else if (!screens.isEmpty()) {
			screens.get(screens.size() - 1).get().onBackPressed();
		} else {
			print("back: nothing to close");
		}
	}

	private WebView webView() {
		Activity top = screens.isEmpty() ? game.get() : screens.get(screens.size() - 1).get();
		// Returns the first WebView in a depth-first search of the top screen, ignoring
		// visibility.
		return (WebView) findType(top.getWindow().getDecorView(), WebView.class);
	}

	/** "js <method> <text>": the current screen's JavaScript bridge method, called as its page would. */
	@SuppressWarnings("unchecked")
	private void js(String rest) throws Exception {
		int space = rest.indexOf(' ');
		String method = space < 0 ? rest : rest.substring(0, space);
		// Without a space, text is null, which selects a bridge method with no parameters;
		// otherwise a one-parameter method gets the text.
		String text = space < 0 ? null : rest.substring(space + 1);
		ShadowWebView shadow = shadowOf(webView());
		// The bridges are read from ShadowWebView's private map of added JavaScript interfaces.
		Field field = ShadowWebView.class.getDeclaredField("javascriptInterfaces");
		field.setAccessible(true);
		for (Object bridge : ((Map<String, Object>) field.get(shadow)).values()) {
			for (Method m : bridge.getClass().getMethods()) {
				if (m.getName().equals(method) && m.getParameterTypes().length == (text == null ? 0 : 1)) {
					if (text == null) {
						m.invoke(bridge);
					} else {
						m.invoke(bridge, text);
					}
					return;
				}
			}
		}
		print("no bridge method " + method);
	}

	private void fireAlarms() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Each scheduled alarm is fired in turn, followed by a looper run and report(), so the
		// lines an alarm causes print right after its FIRE line.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			PendingIntent operation = alarm.operation;
			Intent intent = shadowOf(operation).getSavedIntent();
			print("FIRE " + describe(intent));
			// as the device does: a one-shot alarm is dropped, a repeating one set for its next time
			alarms.fireAlarm(alarm);
			shadowOf(Looper.getMainLooper()).idle();
			report();
		}
	}

	/** "broadcast <action> key=value...": a broadcast from the device, such as a push or boot. */
	private void broadcast(String rest) {
		// Example: "push msg=hello there id=2" gives action push with string extras msg="hello
		// there" and id="2". Pairs are split only at a space followed by a word and "=".
		String[] parts = rest.split(" ", 2);
		Intent intent = new Intent(parts[0]);
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// the device restarted: its alarms are gone
			((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll();
		}
		// Limiting the intent to this package means only the app's own receivers get it.
		intent.setPackage(app.getPackageName());
		if (parts.length > 1) {
			for (String pair : parts[1].split(" (?=\\w+=)")) {
				int eq = pair.indexOf('=');
				intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		app.sendBroadcast(intent);
		// Counted here so report() does not print the script's own broadcast back as BROADCAST.
		broadcasts++;
	}

	private static String toastText(Toast toast) throws Exception {
		Field text = ShadowToast.class.getDeclaredField("text");
		text.setAccessible(true);
		Object value = text.get(shadowOf(toast));
		// A plain toast's text comes from the shadow's private field; a toast with a custom view
		// is described by that view's texts.
		return value != null ? value.toString() : texts(toast.getView());
	}

	private static String describe(Intent intent) {
		StringBuilder sb = new StringBuilder();
		// Action, data, short component name, then extras as key=value, all space separated. trim
		// removes the leading space when the action is absent.
		sb.append(intent.getAction() == null ? "" : intent.getAction());
		if (intent.getData() != null) {
			sb.append(' ').append(intent.getData());
		}
		if (intent.getComponent() != null) {
			sb.append(' ').append(intent.getComponent().getShortClassName());
		}
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				sb.append(' ').append(key).append('=').append(intent.getExtras().get(key));
			}
		}
		return sb.toString().trim();
	}

	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString().trim();
	}

	private static void collect(View view, StringBuilder sb) {
		// An invisible view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons appear in brackets, as do clickable non-text views with a description. Other
		// non-empty texts are joined by " | " after the first. Example: a title "Hi" and an OK
		// button give "Hi [OK]".
		if (view instanceof android.widget.Button) {
			sb.append(" [").append(((TextView) view).getText()).append(']');
		} else if (!(view instanceof TextView) && view.isClickable() && view.getContentDescription() != null) {
			// a clickable image, such as a promotion's, named by its content description
			sb.append(" [").append(view.getContentDescription()).append(']');
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	private static View find(View view, String label) {
		if (view == null) {
			return null;
		}
		// Visibility is ignored here; a text view matches on its trimmed text, and only when
		// clickable.
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText().toString().trim()) && view.isClickable()) {
			return view;
		}
		if (!(view instanceof TextView) && view.isClickable() && label.contentEquals(String.valueOf(view.getContentDescription()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View findShown(View view, String label) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A text view is matched by its text and any other view by its content description;
		// clickability is not checked.
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		if (text != null && label.contentEquals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findShown(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View findType(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findType(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** True when a printed line contains the text. */
	public boolean saw(String text) {
		// Matches substrings across every output line, engine messages included.
		for (String line : out) {
			if (line.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every printed line also goes to out, which saw() searches.
	 */
	private void print(String line) {
		System.out.println(line);
		out.add(line);
	}
}
