package com.draterex.airsigengmulti;

import android.content.Context;

import java.util.ArrayList;

/**
 * Licence-refusing stand-in for the engine core. ASEngine hands it a licence, but no key exists and
 * the licence server is not reachable, so the licence check always refuses: isValidLicense is
 * false, no action is ever stored, and every training, validation and identification answers
 * ASError.INVALID_LICENSE. There is no storage and no recogniser behind the refusal.
 */
final class h {

	/**
	 * The licence, database path and preference are not used: the licence is never accepted.
	 */
	h(Context ctx, String license, String dbPath, ASEngine.ASEnginePreference preference) {
	}

	void a(ASEngine.ASSignatureComplexityRequirement requirement) {
	}

	void a(ASEngine.ASStrength trainingPassThreshold) {
	}

	void a(int maxFailedTrialsInARow, int secondsToResetFailedTrialRecord) {
	}

	void a(boolean disableAdaptLearning) {
	}

	/**
	 * The licence check: always refused.
	 */
	boolean a() {
		return false;
	}

	/**
	 * No action is stored without a licence.
	 */
	public ASEngine.ASAction d(int actionIndex) {
		return null;
	}

	public ArrayList<ASEngine.ASAction> c() {
		return new ArrayList<ASEngine.ASAction>();
	}

	/**
	 * Setting an action is refused; nothing is stored.
	 */
	public void a(int actionIndex, String action, ASEngine.ASStrength strength, Float thumbX, Float thumbY) {
	}

	void a(int actionIndex) {
	}

	ASEngine.ASAction b(int actionIndex) {
		return null;
	}

	public void c(int actionIndex) {
	}

	public void b() {
	}

	/**
	 * Adding a training signature is refused.
	 */
	public a a(int actionIndex, ArrayList<float[]> signature) {
		a result = new a();
		result.b = ASEngine.ASError.INVALID_LICENSE;
		return result;
	}

	/**
	 * Validation is refused; signature may be null.
	 */
	b a(ArrayList<float[]> signature, ArrayList<ASEngine.ASError> checks) {
		b result = new b();
		result.a = ASEngine.ASError.INVALID_LICENSE;
		return result;
	}

	/**
	 * Identification is refused: no match.
	 */
	c a(int[] targetActionIndexes, ArrayList<float[]> signature) {
		c result = new c();
		result.d = ASEngine.ASError.INVALID_LICENSE;
		return result;
	}

	/**
	 * Result of adding a signature: the action, the error, the score (-1 when none) and the level.
	 */
	static final class a {
		public ASEngine.ASAction a;
		public ASEngine.ASError b;
		float c = -1.0f;
		ASEngine.ASSignatureSecurityLevel d;
	}

	/**
	 * Result of validating a signature: the error and its details.
	 */
	static final class b {
		ASEngine.ASError a;
		java.util.Map<String, Object> b;
	}

	/**
	 * Result of identifying a signature: the matched action index (null for none) and the error.
	 */
	static final class c {
		public Integer a;
		public ASEngine.ASError d;
	}
}
