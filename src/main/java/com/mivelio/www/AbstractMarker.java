/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.mivelio.www;

public abstract class AbstractMarker {

}
