package tech.solnovia.data;

public abstract class LocationInfoBase {
}
