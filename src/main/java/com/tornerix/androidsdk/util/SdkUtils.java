/*
 * Declares an empty final class with no members, state or behaviour.
 */
package com.tornerix.androidsdk.util;

public final class SdkUtils {
}
