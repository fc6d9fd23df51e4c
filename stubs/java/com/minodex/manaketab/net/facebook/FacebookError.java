// Stand-in for the Facebook SDK's FacebookError: a failed request.
package com.minodex.manaketab.net.facebook;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
