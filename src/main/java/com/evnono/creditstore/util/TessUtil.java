/*
 * Declares an empty package-private class marked deprecated.
 */
package com.evnono.creditstore.util;

@Deprecated
class TessUtil {
}
