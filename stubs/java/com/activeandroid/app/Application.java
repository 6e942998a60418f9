package com.activeandroid.app;

/**
 * Stand-in for ActiveAndroid's Application (the library is not served by any registry, and the app
 * keeps no ActiveAndroid tables): a plain android.app.Application.
 */
public class Application extends android.app.Application {
}
