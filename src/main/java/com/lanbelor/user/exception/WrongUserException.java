package com.lanbelor.user.exception;

/**
 * No user exists for the uid or DN asked for.
 */
public class WrongUserException extends Exception {

	private static final long serialVersionUID = 1L;

	public WrongUserException(String message) {
		super(message);
	}
}
