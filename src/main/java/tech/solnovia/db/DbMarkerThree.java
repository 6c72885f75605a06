/*
 * Empty abstract class with no fields or methods to extend.
 */
package tech.solnovia.db;

public abstract class DbMarkerThree {

}
