package com.calvetro.users;

/**
 * Only a yes or no comes back; it does not report whether the name or the password failed.
 */
public interface IUsersService {

	/** True when a user of that name exists and the password is theirs. */
	boolean authenticate(String userName, String password);

}
