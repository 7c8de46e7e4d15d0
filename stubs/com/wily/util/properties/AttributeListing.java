package com.wily.util.properties;

/**
 * Stand-in for the host agent's API, not shipped in the extension jar: a tracer's parameters.
 */
public class AttributeListing {
}
