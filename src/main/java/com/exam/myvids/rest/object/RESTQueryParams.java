package com.exam.myvids.rest.object;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class RESTQueryParams {

    public String accessToken;
    public String fields;
	public int			limit;					// The maximum number of edges to return.
	public String		after		= null;		// Return the next set of results following this cursor.
	public String		pretty		= null;     // Set to true to print the response in a more human-readable format.

	/**
	 * Parameters to call list uploaded
	 * @return Param1=Value1&Param2=Value2&...
	 */
	public final String toQueryString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("?fields=");
		builder.append(fields);
		builder.append("&access_token=");
		builder.append(accessToken);
		if (!TextUtils.isEmpty(after)) {
			builder.append("&after=");
			builder.append(after);
		}
		if (!TextUtils.isEmpty(pretty)) {
			builder.append("&pretty=");
			builder.append(pretty);
		}
		// A limit of zero or less omits the parameter entirely.
		if (limit > 0) {
			builder.append("&limit=");
			builder.append(limit);
		}

		return builder.toString();
	}
}
