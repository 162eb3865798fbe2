package com.calvetro.rap.service;

import com.calvetro.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.rap.rwt.service.FileSettingStore;
import org.eclipse.rap.rwt.service.SettingStore;
import org.eclipse.rap.rwt.service.SettingStoreFactory;

/**
 * Keeps each UI session's settings in a file under the folder named by the setting
 * "variantseq.settings" (default "settings").
 */
public class CustomFileSettingStoreFactory implements SettingStoreFactory {

	@Override
	public SettingStore createSettingStore(String id) {
		// A relative folder name resolves against the server's working directory.
		File folder = new File(Constants.setting("variantseq.settings", "settings")); //$NON-NLS-1$ //$NON-NLS-2$
		// The result is ignored: the folder may already exist, and a failure here shows up when
		// the store loads or saves.
		folder.mkdirs();
		FileSettingStore store = new FileSettingStore(folder);
		try {
			// Restores the settings saved under this session id, if any.
			store.loadById(id);
		} catch (IOException e) {
			// The factory method cannot declare IOException, so the failure is rethrown unchecked.
			throw new UncheckedIOException(e);
		}
		return store;
	}

}
