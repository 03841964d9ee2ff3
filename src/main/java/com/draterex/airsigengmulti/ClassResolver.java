package com.draterex.airsigengmulti;

/**
 * Resolves the engine classes (h, h$a, h$b, h$c, n) that ASEngine reaches by reflection.
 */
class ClassResolver {

	static Class<?> forName(String className) throws ClassNotFoundException {
		return Class.forName(className);
	}
}
