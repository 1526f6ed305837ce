package com.ralvidor.magic;

/**
 * A dotted version such as "1.0.1", compared part by part as numbers. A missing part, or one that
 * is not a number, counts as 0.
 */
public class Version implements Comparable<Version> {
	private final String[] _parts;

	public Version(String version) {
		_parts = version.split("\\.");
	}

	private long part(int index) {
		try {
			return index < _parts.length ? Long.parseLong(_parts[index].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int compareTo(Version other) {
		int length = Math.max(_parts.length, other._parts.length);
		for (int i = 0; i < length; i++) {
			int result = Long.compare(part(i), other.part(i));
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
}
