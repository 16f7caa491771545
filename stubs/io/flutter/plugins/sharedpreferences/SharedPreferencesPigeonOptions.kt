/*
 * Stand-in for the shared_preferences plugin's SharedPreferencesPigeonOptions: the per-call
 * options naming the preferences file (null for the package's default file).
 */
package io.flutter.plugins.sharedpreferences

class SharedPreferencesPigeonOptions(val fileName: String?)
