/*
 * Turns JSON text into maps and lists and back. parse walks the string with one cursor i: value
 * chooses a reader from the next character, each reader leaves i just past what it consumed, and
 * whitespace is skipped between tokens. Most bad text throws an IllegalArgumentException naming
 * the cursor position; parseObject turns any RuntimeException into null. The static helpers build,
 * copy and read these values with defaults (num also takes booleans and numeric strings), and
 * write renders them as compact text in map insertion order.
 */
package com.fendevan.storeapp.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part: the JSON of the stand-in servers (API, SIP). Objects are LinkedHashMaps, so a reply
 * keeps the key order it was built in (the app's JsonReader parsers depend on it); arrays are
 * ArrayLists, numbers Long or Double, plus String, Boolean and null.
 */
public final class ApiJson {
	private final String s;
	private int i;

	private ApiJson(String s) {
		this.s = s;
	}

	/** Parses one JSON value; IllegalArgumentException on bad text. */
	public static Object parse(String strText) {
		ApiJson p = new ApiJson(strText);
		p.skipSpace();
		Object o = p.value();
		p.skipSpace();
		if (p.i != p.s.length())
			throw p.error("trailing text");
		return o;
	}

	/** Parses a JSON object; null when the text is not one. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseObject(String strText) {
		try {
			Object o = parse(strText.trim());
			return o instanceof Map ? (Map<String, Object>) o : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** An ordered object from key, value pairs. */
	public static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k + 1 < keyValues.length; k += 2)
			m.put((String) keyValues[k], keyValues[k + 1]);
		return m;
	}

	public static List<Object> list(Object... values) {
		List<Object> l = new ArrayList<Object>();
		for (Object o : values)
			l.add(o);
		return l;
	}

	/** A copy of the keys of src that are present, in the order given; other keys are left out. */
	public static Map<String, Object> ordered(Map<String, Object> src, String... keys) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : keys)
			if (src.containsKey(k))
				m.put(k, src.get(k));
		return m;
	}

	/** Deep copy of a parsed value (maps keep their order). */
	@SuppressWarnings("unchecked")
	public static Object copy(Object o) {
		if (o instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet())
				m.put(e.getKey(), copy(e.getValue()));
			return m;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object v : (List<Object>) o)
				l.add(copy(v));
			return l;
		}
		return o;
	}

	// typed reads with a default

	public static String str(Map<String, Object> m, String key, String strDefault) {
		Object o = m == null ? null : m.get(key);
		if (o == null)
			return strDefault;
		if (o instanceof Double && ((Double) o) == Math.rint((Double) o))
			return String.valueOf(((Double) o).longValue());
		return String.valueOf(o);
	}

	public static long num(Map<String, Object> m, String key, long lDefault) {
		Object o = m == null ? null : m.get(key);
		if (o instanceof Number)
			return ((Number) o).longValue();
		if (o instanceof Boolean)
			return ((Boolean) o) ? 1 : 0;
		if (o instanceof String) {
			try {
				return Long.parseLong(((String) o).trim());
			} catch (NumberFormatException e) {
				return lDefault;
			}
		}
		return lDefault;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> map(Map<String, Object> m, String key) {
		Object o = m == null ? null : m.get(key);
		return o instanceof Map ? (Map<String, Object>) o : null;
	}

	/** The list under key; a single object counts as a list of one, anything else as empty. */
	@SuppressWarnings("unchecked")
	public static List<Object> arr(Map<String, Object> m, String key) {
		Object o = m == null ? null : m.get(key);
		if (o instanceof List)
			return (List<Object>) o;
		List<Object> l = new ArrayList<Object>();
		if (o instanceof Map)
			l.add(o);
		return l;
	}

	/** The maps in a list (other items skipped). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> maps(List<Object> l) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Object o : l)
			if (o instanceof Map)
				r.add((Map<String, Object>) o);
		return r;
	}

	// writer

	public static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean bFirst = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				if (!bFirst)
					sb.append(',');
				bFirst = false;
				quote(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			boolean bFirst = true;
			for (Object v : (List<Object>) o) {
				if (!bFirst)
					sb.append(',');
				bFirst = false;
				write(sb, v);
			}
			sb.append(']');
		} else if (o instanceof Double || o instanceof Float) {
			double d = ((Number) o).doubleValue();
			if (d == Math.rint(d) && Math.abs(d) < 1e15)
				sb.append((long) d);
			else
				sb.append(d);
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			quote(sb, o.toString());
		}
	}

	private static void quote(StringBuilder sb, String str) {
		sb.append('"');
		for (int k = 0; k < str.length(); k++) {
			char c = str.charAt(k);
			switch (c) {
				case '"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		sb.append('"');
	}

	// reader

	private IllegalArgumentException error(String strWhat) {
		return new IllegalArgumentException(strWhat + " at " + i);
	}

	private void skipSpace() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private Object value() {
		if (i >= s.length())
			throw error("end of text");
		char c = s.charAt(i);
		if (c == '{')
			return object();
		if (c == '[')
			return array();
		if (c == '"')
			return string();
		if (s.startsWith("true", i)) {
			i += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", i)) {
			i += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", i)) {
			i += 4;
			return null;
		}
		return number();
	}

	private Map<String, Object> object() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		i++;
		skipSpace();
		if (i < s.length() && s.charAt(i) == '}') {
			i++;
			return m;
		}
		while (true) {
			skipSpace();
			if (i >= s.length() || s.charAt(i) != '"')
				throw error("name expected");
			String strKey = string();
			skipSpace();
			if (i >= s.length() || s.charAt(i) != ':')
				throw error("':' expected");
			i++;
			skipSpace();
			m.put(strKey, value());
			skipSpace();
			if (i >= s.length())
				throw error("end of text");
			char c = s.charAt(i++);
			if (c == '}')
				return m;
			if (c != ',')
				throw error("',' expected");
		}
	}

	private List<Object> array() {
		List<Object> l = new ArrayList<Object>();
		i++;
		skipSpace();
		if (i < s.length() && s.charAt(i) == ']') {
			i++;
			return l;
		}
		while (true) {
			skipSpace();
			l.add(value());
			skipSpace();
			if (i >= s.length())
				throw error("end of text");
			char c = s.charAt(i++);
			if (c == ']')
				return l;
			if (c != ',')
				throw error("',' expected");
		}
	}

	private String string() {
		StringBuilder sb = new StringBuilder();
		i++;
		while (i < s.length()) {
			char c = s.charAt(i++);
			if (c == '"')
				return sb.toString();
			if (c == '\\') {
				if (i >= s.length())
					break;
				char e = s.charAt(i++);
				switch (e) {
					case 'n':
						sb.append('\n');
						break;
					case 'r':
						sb.append('\r');
						break;
					case 't':
						sb.append('\t');
						break;
					case 'b':
						sb.append('\b');
						break;
					case 'f':
						sb.append('\f');
						break;
					case 'u':
						if (i + 4 > s.length())
							throw error("bad escape");
						sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
						i += 4;
						break;
					default:
						// Unlike strict JSON, any other escaped character is kept as itself, so a
						// backslash before q reads q instead of failing.
						sb.append(e);
				}
			} else {
				sb.append(c);
			}
		}
		throw error("unterminated string");
	}

	private Object number() {
		int iStart = i;
		// Unlike strict JSON, any run of sign, digit, dot and exponent characters goes to Long or
		// Double, so +1, 01 and .5 are accepted.
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String strNum = s.substring(iStart, i);
		if (strNum.length() == 0)
			throw error("value expected");
		try {
			if (strNum.indexOf('.') < 0 && strNum.indexOf('e') < 0 && strNum.indexOf('E') < 0)
				return Long.valueOf(strNum);
			return Double.valueOf(strNum);
		} catch (NumberFormatException e) {
			throw error("bad number");
		}
	}
}
