package com.modules;

public class Adv {

	// options come as a query string: "status=1&interval=30"
	public static String getOption(String name, String options) {
		for (String pair : options.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name))
				return pair.substring(eq + 1);
		}
		return "";
	}
}
