package com.calvetro.users;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the sign-in service: checks a user name and password against a users file, one
 * "name=password" a line (java.util.Properties format). The start names the file through the
 * setting "variantseq.users".
 */
public class FileUsersService implements IUsersService {

	private final Properties users = new Properties();

	public FileUsersService(File usersFile) throws IOException {
		try (InputStream in = new FileInputStream(usersFile)) {
			users.load(in);
		}
	}

	@Override
	public boolean authenticate(String userName, String password) {
		return password.equals(users.getProperty(userName));
	}

}
