package com.valtarex.lib.util;

/**
 * A simple class that holds a copy of a Username and Password
 */
public class UsernamePassword {

	private String username = "";

	private String password = "";

	/**
	 * Default constructor for UsernamePassword
	 */
	public UsernamePassword() {
		setUsernamePassword("", "");
	}

	public UsernamePassword(String username, String password) {
		setUsernamePassword(username, password);
	}

	/**
	 * A copy constructor for UsernamePassword
	 * 
	 * @param up
	 *            - UsernamePassword to copy.
	 */
	public UsernamePassword(UsernamePassword up) {
		setUsernamePassword(up.getUsername(), up.getPassword());
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Set the username and password
	 * 
	 * @param u
	 *            - username to set
	 * @param pw
	 *            - password to set
	 */
	public void setUsernamePassword(String u, String pw) {
		username = u;
		password = pw;
	}

	/**
	 * Set the username
	 * 
	 * @param u
	 *            - username to set
	 */
	public void setUsername(String u) {
		username = u;
	}

	/**
	 * Set the password
	 * 
	 * @param pw
	 *            - password to set
	 */
	public void setPassword(String pw) {
		password = pw;
	}
}
