/*
 * Stand-in for the PhoneGap/Cordova plug-in result, which IPlugin names as the return type of
 * execute; no served Cordova build has this package, and nothing in the app builds one.
 */
package org.apache.cordova.api;

public class PluginResult {
}
