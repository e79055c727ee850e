package com.alritro.meap.core.command;

import android.content.Context;

import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.mvc.common.NSMeapRequest;
import com.alritro.meap.core.spi.ExtensionLoader;
import com.alritro.meap.core.util.NSMeapLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 把推送的指令（t=msg / t=cmd 的 URL）交给对应的 {@link NSMeapSyncCommand}。
 * 指令名取 URL 的 c 参数，没有时取 t；名字到类的对应见 assets/meap/spi/com.alritro.meap.core.command.NSMeapSyncCommand。
 */
public final class NSMeapCommandManager {

	private static NSMeapCommandManager instance;
	/**
	 * Single thread: asynchronous commands run one at a time, in dispatch order.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	private final Context context;

	private NSMeapCommandManager(Context context) {
		this.context = context;
	}

	public static synchronized void init(Context context) {
		// Holds the application context when there is one, so no activity is kept alive.
		instance = new NSMeapCommandManager(context.getApplicationContext() == null ? context : context.getApplicationContext());
	}

	/**
	 * Null until init has run.
	 */
	public static NSMeapCommandManager get() {
		return instance;
	}

	public void dispenseCommand(URL url, String title) {
		// c wins over t, e.g. "t=cmd&c=x" names x, and "t=msg" alone names msg.
		String name = url.getParameter("c", url.getParameter("t"));
		final NSMeapSyncCommand command;
		try {
			// A new instance per dispatch; any lookup or creation failure is logged and the
			// command dropped.
			command = (NSMeapSyncCommand) ExtensionLoader.getExtensionLoader(NSMeapSyncCommand.class).getExtensionClass(name, context).newInstance();
		} catch (Exception e) {
			NSMeapLogger.e("no command for " + name + ": " + e);
			return;
		}
		command.setRequest(new NSMeapRequest(NSMeapRequest.RequestDataType.URL, url, context));
		NSMeapLogger.d("dispense command " + name + " (" + title + ")");
		// Synchronous commands block the caller's thread.
		if (command.isSync()) {
			command.execute();
		} else {
			EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					command.execute();
				}
			});
		}
	}
}
