/*
 * Static helpers for the iTunes client: a Gson using identity field naming, and query cleanup that
 * turns artist, title or album text into a plus-separated search term.
 */
package ru.vellanix.apps.ultima.providers.itunes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.regex.Matcher;

final class ItunesProviderUtils {
	@NonNull
	static Gson createGson() {
		return new GsonBuilder()
				.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
				.create();
	}

	private ItunesProviderUtils() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}

	@Nullable
	static String prepareQuery(CharSequence... arguments) {
		String query;

		if (arguments.length == 0) {
			query = null;
		} else if (arguments.length == 1) {
			query = (arguments[0] == null) ? null : String.valueOf(arguments[0]);
		} else {
			// Null or empty arguments are skipped, so no stray spaces appear; a lone argument goes
			// through the branch above instead.
			query = safeJoin(" ", arguments);
		}

		if (TextUtils.isEmpty(query)) {
			return null;
		}

		// Example: ("AC/DC", "It's (Live)") joins to "AC/DC It's (Live)", loses the bracketed
		// part, turns "/" into a space, drops the apostrophe and yields "AC+DC+Its". The bracket
		// patterns are greedy, so everything from the first opening bracket to the last closing
		// one is removed.
		return query
				.replaceAll("\\(.*\\)", "")
				.replaceAll("\\[.*\\]", "")
				.replaceAll("\\{.*\\}", "")
				.replaceAll(Matcher.quoteReplacement("\\"), "")
				.replaceAll("[!\"#$%&*+,-./:;<=>?@^_`~|]+", " ")
				.replaceAll("['`]+", "")
				.trim()
				.replaceAll("\\s+", "+");
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
	static String safeJoin(CharSequence separator, CharSequence[] arguments) {
		StringBuilder builder = new StringBuilder();

		boolean first = true;

		for (CharSequence arg : arguments) {
			if (!TextUtils.isEmpty(arg)) {
				if (first) {
					first = false;
				} else {
					builder.append(separator);
				}

				builder.append(arg);
			}
		}

		return builder.toString();
	}
}
