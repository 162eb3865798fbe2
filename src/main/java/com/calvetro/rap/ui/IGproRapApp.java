/*
 * Marks the RAP-side application type; it adds no members to IGproApp.
 */
package com.calvetro.rap.ui;

import com.calvetro.commons.IGproApp;

public interface IGproRapApp extends IGproApp {

}
