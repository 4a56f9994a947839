package com.welvivio.util.text;

import java.util.regex.Pattern;

/**
 * A regular expression matched against whole strings.
 */
public class RE {
	private final Pattern pattern;

	public RE(String pattern) throws Exception {
		this.pattern = Pattern.compile(pattern);
	}

	public boolean isMatch(String s) {
		// The whole string must match: the pattern "ab" does not match "abc"; null never matches.
		return s != null && pattern.matcher(s).matches();
	}
}
