/*
 * Declares no members, so only the implicit default constructor exists.
 */
package com.sohu.passport.shiled.network;

public class JSONClient {
}
