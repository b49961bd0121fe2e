package com.pelledor.geshang.model2;

import java.util.Arrays;
import java.util.List;

/**
 * The operation and service of one bot reply, counted by ClickStats.
 */
public class OperationEvent {
	/**
	 * The operations the app acts on; an operation's event code is its two-digit number here, and
	 * any other operation has code 00.
	 */
	private static final List<String> OPERATIONS = Arrays.asList("call", "history", "add", "find_field",
			"delete", "set", "show", "cancel", "timer", "position", "navigation", "TRAFFIC_CONDITION",
			"stop", "next", "pre", "repeat", "pause", "continue");

	private String operation;
	private String service;

	public OperationEvent(String operation, String service) {
		this.operation = operation;
		this.service = service;
	}

	public String getOperation() {
		return operation;
	}

	public String getService() {
		return service;
	}

	public String getEventCode() {
		// indexOf is -1 for an unlisted or null operation, which gives "00". "call" gives "01" and
		// "continue" gives "18". Matching is case-sensitive.
		return String.format("%02d", OPERATIONS.indexOf(operation) + 1);
	}
}
