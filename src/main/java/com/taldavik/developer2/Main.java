/*
 * Application entry class that takes all its behavior unchanged from MainApp.
 */
package com.taldavik.developer2;

import com.taldavik.accapp.MainApp;

public class Main extends MainApp {
}
