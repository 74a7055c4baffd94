package com.valdeno.entity.bastion;

import com.valdeno.core.debug.ValdenoDiagnostics;

/**
 * Thin facade for the Bastion's diagnostics — the logging logic itself lives
 * in {@link ValdenoDiagnostics}.
 */
public final class BastionDebug {
	/**
	 * Same string as the core tag that prefixes every diagnostics line.
	 */
	public static final String MARKER = ValdenoDiagnostics.CORE_VERSION;

	private BastionDebug() {
	}

	public static boolean enabled() {
		return ValdenoDiagnostics.enabled();
	}

	// Client render diagnostics have their own second toggle on top of enabled().
	public static boolean renderEnabled() {
		return ValdenoDiagnostics.renderEnabled();
	}

	/**
	 * The subject is always "Bastion". Channels starting with CLIENT_ also need renderEnabled().
	 */
	public static void log(String channel, String format, Object... args) {
		ValdenoDiagnostics.event("Bastion", channel, format, args);
	}
}
