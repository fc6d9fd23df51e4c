package com.minodex.manaketab.net.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookError: a failed request.
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
