package com.lantadex.dtmodule;

/**
 * Outcome of one HTTPClient.execute: the server date, status code, status message and body.
 */
public class HTTPResponse {

	private final String date;
	private final int code;
	private final String message;
	private final String body;

	public HTTPResponse(String date, int code, String message, String body) {
		this.date = date;
		this.code = code;
		this.message = message;
		this.body = body;
	}

	public String getDate() {
		return date;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getBody() {
		return body;
	}

}
