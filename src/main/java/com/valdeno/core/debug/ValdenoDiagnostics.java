/*
 * Gates diagnostic logging on the shared config's debug switches and writes each allowed event as
 * one info line tagged with CORE_VERSION, the subject and the channel.
 */
package com.valdeno.core.debug;

import com.valdeno.core.config.ConfigManager;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ValdenoDiagnostics {
	private static final Logger LOGGER = LoggerFactory.getLogger("Valdeno/Diagnostics");
	public static final String CORE_VERSION = "WBCORE-01";

	private ValdenoDiagnostics() {
	}

	public static boolean enabled() {
		return ConfigManager.get().debug.enabled;
	}

	public static boolean renderEnabled() {
		return enabled() && ConfigManager.get().debug.renderLogs;
	}

	public static void event(String subject, String channel, String format, Object... args) {
		// A channel starting with CLIENT_ also needs the render-log switch. && binds tighter than
		// ||, so this reads as "disabled, or a client channel without render logs".
		if (!enabled() || channel.startsWith("CLIENT_") && !renderEnabled()) {
			return;
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("[{}][{}][{}] {}", CORE_VERSION, subject, channel, String.format(Locale.ROOT, format, args));
		}
	}
}
