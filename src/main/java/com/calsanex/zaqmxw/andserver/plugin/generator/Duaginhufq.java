/*
 * Declares an empty final class with no members beyond the implicit constructor.
 */
package com.calsanex.zaqmxw.andserver.plugin.generator;

public final class Duaginhufq {}
