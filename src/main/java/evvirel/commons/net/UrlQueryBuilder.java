/*
 * Joins a map's entries into name=value pairs separated by '&', optionally URL-encoding each name
 * and value with the given charset; pair order follows the map's iteration order.
 */
package evvirel.commons.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public final class UrlQueryBuilder {

	public static String buildQuery(Map<String, String> nvMap, String encoding) {
		Set<Map.Entry<String, String>> entries = nvMap.entrySet();
		StringBuffer buf = new StringBuffer();
		for (Map.Entry<String, String> entry : entries) {
			String name = entry.getKey();
			String value = entry.getValue();
			// A null encoding leaves text as is: {a=1, b=2} gives "a=1&b=2".
			if (encoding != null) {
				try {
					name = URLEncoder.encode(name, encoding);
					value = URLEncoder.encode(value, encoding);
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
			buf.append(name.concat("=").concat(value).concat("&"));
		}
		String res = buf.toString();
		int len = res.length();
		// An empty map yields an empty string.
		if (len > 0) {
			// drop the trailing '&'
			res = res.substring(0, --len);
		}
		return res;
	}

}
