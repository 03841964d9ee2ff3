/*
 * Wraps two reflectively built objects, one of class n held as sensorEngine and one of class h
 * held as coreEngine, behind a single shared ASEngine created by initSharedInstance and fetched
 * with getSharedInstance. Sensor calls go to the n object. Action, training, validation and
 * identification calls go to the h object, and their results are read back from nested result
 * classes through reflective field access. Callback variants queue a task on one single-thread
 * executor, so those tasks run one at a time in submission order and their callbacks fire on that
 * worker thread. Synchronous variants run on the caller's thread, outside that queue. Failures
 * come back as ASError values where the code maps them; exceptions raised inside the reflected
 * calls are unwrapped with getCause and rethrown, often unchecked through sneakyThrow.
 */
package com.draterex.airsigengmulti;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class is the task executor of neuron engine
 */
public class ASEngine {
	/**
	 * Holds the engine from the last successful initSharedInstance call; it stays null until then,
	 * so getSharedInstance returns null before any init.
	 */
	private static ASEngine sharedInstance = null;

	private Context context = null;
	/**
	 * Instance of class n, built in the constructor; startSensors, stopSensors, recording and
	 * sensor availability all invoke methods on it.
	 */
	private Object sensorEngine;
	/**
	 * Instance of class h, built in the constructor after the sensor object; action, training and
	 * identify calls all invoke methods on it.
	 */
	private Object coreEngine;
	private String license = null;
	private String dbPath = null;
	/**
	 * Having one worker thread means queued tasks, such as addSignatures followed by
	 * identifySignature, touch coreEngine strictly one after another in the order they were
	 * submitted.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private ASEngineParameters parameters;

	// Private constructor
	// 私有建構子
	private ASEngine(Context ctx, String license, String dbPath, ASEngineParameters params) {
		this.context = ctx;
		this.license = license;

		// Normalises the path to end with the platform separator, so "/data/db" becomes
		// "/data/db/"; a null or empty path is stored as "". mkdir creates only the last path
		// element, and its result is not checked.
		if (dbPath != null && !dbPath.equals("")) {
			if (!dbPath.substring(dbPath.length() - 1).equals(File.separator))
				dbPath = dbPath + File.separator;

			File dbDir = new File(dbPath);
			if (dbDir.isDirectory() == false)
				dbDir.mkdir();
		} else
			dbPath = "";

		this.dbPath = dbPath;
		this.parameters = params;

		try
		{
			// The n object is built first because, for the Unlock preference, it is configured
			// below before the h object exists.
			Constructor<?> constructor =
					ClassResolver.forName("com.draterex.airsigengmulti.n").getDeclaredConstructor(new Class[] { Context.class });
			this.sensorEngine = constructor.newInstance(new Object[] { this.context });
		}
		catch (Throwable th)
		{
			// Reflective construction wraps the constructor's own exception, so getCause hands the
			// caller the original throwable instead of the reflection wrapper.
			throw sneakyThrow(th.getCause());
		}

		// Only the Unlock preference makes this call, passing false to n's boolean overload of a.
		if (parameters.enginePreference == ASEnginePreference.Unlock)
		{
			try
			{
				Object o = sensorEngine;
				Object[] args = new Object[] { Boolean.valueOf(false) };
				Method m =
						ClassResolver.forName("com.draterex.airsigengmulti.n").getDeclaredMethod("a", new Class[] { Boolean.TYPE });
				m.invoke(o, args);
			}
			catch (Throwable th)
			{
				throw sneakyThrow(th.getCause());
			}
		}

		try
		{
			// The h object receives the normalised dbPath, so a path without a trailing separator
			// already has one added by this point.
			Constructor<?> constructor =
					ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredConstructor(new Class[] { Context.class, String.class, String.class, ASEnginePreference.class });
			this.coreEngine = constructor.newInstance(new Object[] { this.context, this.license, this.dbPath, this.parameters.enginePreference });
		}
		catch (Throwable th)
		{
			throw sneakyThrow(th.getCause());
		}

		// Three overloads of a on h, told apart only by their parameter types, receive the
		// complexity requirement, the pass threshold, and then the failure count and reset
		// seconds, in that order.
		Object o = coreEngine;
		Object[] args = new Object[] { parameters.signatureComplexityRequirement };
		Method m;

		try
		{
			m =
					ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredMethod("a", new Class[] { ASSignatureComplexityRequirement.class });
			m.invoke(o, args);
		}
		catch (Throwable th)
		{
			throw sneakyThrow(th.getCause());
		}

		o = coreEngine;
		args = new Object[] { parameters.trainingPassStrengthThreshold };

		try
		{
			m =
					ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredMethod("a", new Class[] { ASStrength.class });
			m.invoke(o, args);
		}
		catch (Throwable th)
		{
			throw sneakyThrow(th.getCause());
		}
		o = coreEngine;

		// With Default this passes 5 and 300; with Unlock it passes 0 and 0.
		args = new Object[] { Integer.valueOf(parameters.maxFailedTrialsInARow), Integer.valueOf(parameters.secondsToResetFailedTrialRecord) };
		try
		{
			m =
					ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredMethod("a", new Class[] { Integer.TYPE, Integer.TYPE });
			m.invoke(o, args);
		}
		catch (Throwable th)
		{
			throw sneakyThrow(th.getCause());
		}
	}

	/**
	 * Init a shared instance that is the instance of neuron engine
	 *
	 * @param ctx
	 *            Context of application
	 * @param license
	 *            The license for the application
	 * @param dbPath
	 *            The path to save temporary data
	 * @param params
	 *            Parameters of the engine
	 */
	public static synchronized ASEngine initSharedInstance(Context ctx, String license, String dbPath,
														   final ASEngineParameters params) {
		// Each call builds a new engine and replaces the previous shared one. If construction
		// throws, the assignment never runs, so the earlier instance stays in place.
		sharedInstance = new ASEngine(ctx, license, dbPath, params);
		return sharedInstance;
	}

	/**
	 * Get shared instance of ASEngine Note-User must init shared instance first.
	 * 取得ASEngine的共享連體 注意-使用者必需呼叫 initShareInstance()
	 *
	 * @see initSharedInstance()
	 * @return shared instance of ASEngine
	 */
	public static synchronized ASEngine getSharedInstance() {
		return sharedInstance;
	}

	 /**
	  * Status code of neuron engine
	  */
	 public enum ASError
	 {
	 	NOT_FOUND(-1, "Signature is not found or signature is not matched."),
	 	INVALID_LICENSE(-2, "Invalid license."),
	 	INVALID_ACTION_INDEX(-3, "Invalid actionIndex.Action index must be greater than 0"),
	 	INVALID_USER_ID(-4, "Invalid userId."),
	 	INVALID_SIGNATURE_DATA(-5, "Invalid signature data format. Data format of a signature must be ArrayList<float [] >, and the elements of double[] are [timestamp, gyroscope_x, gyroscope_y, gyroscope_x, la_x, la_y, la_z, g-sensor_x, g-sensor_y, g-sensor_z]."),

	 	SENSOR_UNAVAILABLE(-100, "Motion sensors are unavailable."),
	 	SENSOR_NOT_STARTED(-101, "Must call startSensors() before call startRecordingSensors(), and call stopSensors() when you are going to leave DrateRex UIs. Recommendation: put startSensors() in ACTIVITY onResume(), and put stopSensors() in ACTIVITY onPause()"),

	 	INTERNET_UNAVAILABLE(-102, "No internet connection"),

	 	TRAINING_INVALID_SHORT_SIGNATURE(-201, "Signature is too short that considered as empty."),
	 	TRAINING_INVALID_LONG_SIGNATURE(-202, "Signature is too long"),
	 	TRAINING_INVALID_HOLDING_POSTURE(-203, "The holding posture of the phone is wrong."),
	 	TRAINING_INVALID_FEW_WORDS(-204, "Sign too few words."),

	 	TRAINING_INVALID_FEW_WRIST(-205, "Use too few wrist."),
	 	TRAINING_DIFFERENT_SIGNATURE(-207, "Signature is too diverse or signature is not matched."),
	 	TRAINING_THE_SECOND_SIGNATURE_IS_TOO_DIFFERNT(-209, "The second input signature is too different than the first one."),
	 	TRAINING_FAILED(-208, "Training failed. Please reset."),

	 	VERIFY_TOO_MANY_FAILED_TRIALS(-301, "Too many continuous failed verifications.");

		 public static final String KEY_VERIFICATION_TIMES_LEFT = "Number of times you can still try before block verify";
		 public static final String KEY_VERIFY_BLOCKED_SECONDS = "Number of seconds block for verification";
		 public static final String KEY_TRAINING_SECURITY_LEVEL = "The security level of the choosen signature";

	 	public final int code;
	 	public final String message;
		/**
		 * Each constant receives one HashMap when the enum is initialised. Because every use of a
		 * constant is the same object, entries put here are visible to every later holder of that
		 * error.
		 */
		public Map<String, Object> userData;

		ASError(final int code, final String message) {
			this.code = code;
			this.message = message;

			this.userData = new HashMap<String, Object>();
		}
	}

	/**
	 * Security level of a signature, reported by addSignatures()
	 * @see addSignatures()
	 */
	public enum ASSignatureSecurityLevel {
		/**
		 * fromLevel indexes values() directly, so it relies on each level equalling its ordinal:
		 * fromLevel(3) gives Normal, and anything outside 0..5 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		None(0),
		Very_Poor(1),
		Poor(2),
		Normal(3),
		High(4),
		Very_High(5);

		final public int level;

		ASSignatureSecurityLevel(final int level) {
			this.level = level;
		}

		public static ASSignatureSecurityLevel fromLevel(final int level) {
			return ASSignatureSecurityLevel.values()[level];
		}
	}

	/**
	 * ASAction class
	 */
	public static class ASAction {
		/**
		 * A fresh action has no name, a thumb position of (0, 0), no strength and -1 remaining
		 * signatures. isTrained counts it as trained only once it has a real strength and the
		 * remaining count reaches exactly 0.
		 */
		public String action = null;
		public float thumbPositionX = 0.0f;
		public float thumbPositionY = 0.0f;
		public ASStrength strength = ASStrength.ASStrengthNoData;
		public int numberOfSignatureStillNeedBeforeVerify = -1;

		/**
		 * This is an inner class, so each instance captures the ASAction under construction
		 * through ASAction.this. It is thrown before actionIndex is assigned.
		 */
		public class InvalidActionIndexException extends Exception {
			private static final long serialVersionUID = -4826034591814033286L;
			private ASAction action;

			public InvalidActionIndexException() {
				super();
				action = ASAction.this;
			}
		}
		
		public final int actionIndex;
		public ASAction(int index) throws InvalidActionIndexException {
			if (ASAction.isValidIndex(index) == false)
				throw this.new InvalidActionIndexException();

			this.actionIndex = index;
		}

		/**
		 * Zero and every positive index pass; only negative indexes are rejected. Each engine
		 * method checks this before touching coreEngine.
		 */
		public static boolean isValidIndex(int index) {
			return index >= 0;
		}

		public boolean isTrained() {
			return this.strength != ASStrength.ASStrengthNoData && numberOfSignatureStillNeedBeforeVerify == 0;
		}
	}

	/**
	 * Result of ASEngine operation.
	 *
	 */
	public static class Result {
		/**
		 * Either field may be null; the methods here leave error null when they record no failure.
		 */
		final public ASAction action;
		final public ASError error;
		Result(ASAction a, ASError e) {
			action = a;
			error = e;
		}
	}

	/**
	 * A strength-level class
	 *
	 */
	public enum ASStrength {
		/**
		 * A lower value means a stronger level, and ASStrengthNoData sits at -1 ahead of the
		 * others. Each constant's ordinal is therefore its value plus one.
		 */
		ASStrengthNoData(-1), ASStrengthStrongest(0), ASStrengthStrong(1), ASStrengthNormal(2), ASStrengthWeak(3), ASStrengthWeakest(
				4);

		public final int getInt() {
			return value;
		}

		/**
		 * Accepts 0..4, where the upper bound is values().length - 2, and shifts by one past
		 * NoData: 2 maps to values()[3], ASStrengthNormal. Any other input, including -1, gives
		 * ASStrengthNoData.
		 */
		public static ASStrength ValueOf(final int strength) {
			if (strength >= 0 && strength <= ASStrength.values().length - 2)
				return ASStrength.values()[strength + 1];

			return ASStrengthNoData;
		}

		/**
		 * On a tie s1 is returned. If s1 is NoData, the comparison is false and s2 is returned.
		 */
		public static ASStrength Strongest(final ASStrength s1, final ASStrength s2) {
			return (s1.isStrongerOrEqualTo(s2)) ? s1 : s2;
		}

		/**
		 * On a tie s2 is returned; otherwise this returns whichever argument is not the stronger
		 * or equal one.
		 */
		public static ASStrength Weakest(final ASStrength s1, final ASStrength s2) {
			return (s1.isStrongerOrEqualTo(s2)) ? s2 : s1;
		}

		/**
		 * Moves toward larger values and clamps to 0..4: ASStrengthNormal(2).getWeakerLevel(5)
		 * gives 7, which clamps to 4 and returns ASStrengthWeakest.
		 */
		public final ASStrength getWeakerLevel(final int i) {
			int index = getInt() + i;

			if (index < 0)
				index = 0;
			else {
				index = Math.min(index, ASStrength.values().length - 2);
			}

			return ASStrength.ValueOf(index);
		}

		/**
		 * Moves toward smaller values with the same clamp: ASStrengthWeak(3).getStrongerLevel(2)
		 * gives 1, ASStrengthStrong. A negative i moves the other way.
		 */
		public final ASStrength getStrongerLevel(final int i) {
			int index = getInt() - i;

			if (index < 0)
				index = 0;
			else
				index = Math.min(index, values().length - 2);

			return ASStrength.ValueOf(index);
		}

		private ASStrength(final int strength) {
			value = strength;
		}

		// index 數值越小，代表強度越高
		public final boolean isStrongerThan(final ASStrength another) {
			// NoData is not stronger than anything, and nothing is stronger than NoData, because
			// no value is below -1.
			return (getInt() > ASStrengthNoData.getInt() && getInt() < another.getInt());
		}

		public final boolean isStrongerOrEqualTo(final ASStrength another) {
			return (getInt() > ASStrengthNoData.getInt() && getInt() <= another.getInt());
		}

		private int value;
	}

	/**
	 * Define parameters for engine
	 */
	public enum ASEngineParameters {
		/**
		 * Default uses threshold Weak, 5 failures and a 300-second reset; High_Security uses
		 * Normal, 5 and -1; Unlock uses Weakest, 0 and 0. Every constant starts with complexity
		 * Medium. The public fields are mutable on shared enum constants, so editing them affects
		 * every engine built later from that constant.
		 */
		Default(ASEnginePreference.Normal, ASStrength.ASStrengthWeak, 5, 5 * 60),
		High_Security(ASEnginePreference.High_Security, ASStrength.ASStrengthNormal, 5, -1),
		Unlock(ASEnginePreference.Unlock, ASStrength.ASStrengthWeakest, 0, 0);

		public ASSignatureComplexityRequirement signatureComplexityRequirement = ASSignatureComplexityRequirement.Medium;

		public ASStrength trainingPassStrengthThreshold;
		public int maxFailedTrialsInARow;
		public int secondsToResetFailedTrialRecord;

		/**
		 * Read by the ASEngine constructor, which treats Unlock specially, and passed to the h
		 * constructor.
		 */
		final ASEnginePreference enginePreference;

		ASEngineParameters(final ASEnginePreference pref, final ASStrength threshold, final int maxFailedTrials, final int secondsToReset) {
			enginePreference = pref;
			maxFailedTrialsInARow = maxFailedTrials;
			secondsToResetFailedTrialRecord = secondsToReset;
			trainingPassStrengthThreshold = threshold;
		}

	}

	/**
	 * Preference of the strength of security
	 */
	public enum ASEnginePreference {
		Normal, High_Security, Unlock;
	}

	/**
	 * Level of signature complexity Recordings must satisfy the specified
	 * complexity level before accepted by engine
	 */
	public enum ASSignatureComplexityRequirement {
		Complex, Medium, Simple
	}

	/**
	 * Calls the no-argument a on the h object and unboxes its Boolean. A null return would fail
	 * when unboxed.
	 */
	public boolean isValidLicense()
	{
		Object engine = this.coreEngine;
		Method m;

		try
		{
			m = ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredMethod("a", new Class[0]);
			boolean b = ((Boolean)m.invoke(engine, (Object[]) null)).booleanValue();
			return b;
		}
		catch (Throwable th)
		{
			throw sneakyThrow(th.getCause());
		}

	}

	public ASEnginePreference getEnginePreference() {
		return parameters.enginePreference;
	}

	/**
	 * Check whether the motion sensors are available
	 *
	 * @return true for available, false for unavailable
	 */
	public boolean isSensorAvailable()
	{
		// Same pattern as isValidLicense, but it calls the no-argument a on the n object.
		Object engine = this.sensorEngine;
		Method m;

		try
		{
			m = ClassResolver.forName("com.draterex.airsigengmulti.n").getDeclaredMethod("a", new Class[0]);
			return ((Boolean)m.invoke(engine, (Object[]) null)).booleanValue();
		}
		catch (Throwable th)
		{
			throw sneakyThrow(th.getCause());
		}

	}

	/**
	 * Get engine api version
	 * 取得引擎套件版本 (api version)
	 *
	 * @return engine version
	 */
	public static String apiVersion() {
		// Builds the string by passing one table byte as all three arguments of decode. intern
		// makes repeated calls return the same pooled String.
		final byte seed = ENCODED[22];
		return decode(seed, seed, seed).intern();
	}

	/**
	 * Get action by index
	 * 取得action by index
	 * 
	 * @param actionIndex
	 *            Index of action
	 * @param callback
	 * @see Result
	 */
	public void getAction(final int actionIndex, final OnGetActionResultListener callback) {
		// The assertion and its message are evaluated only when assertions are enabled. Without
		// them, a null callback makes this method do nothing.
		assert (callback != null) : decode(ENCODED[58], ENCODED[58], ENCODED[58]).intern();
		if (callback != null)
		{
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// Reuses the synchronous getAction on the worker thread, so the callback runs
					// there with the same action and error pair.
					Result r = getAction(actionIndex);
					callback.onResult(r.action, r.error);
				}
			});
		}
	}

	/**
	 * An invalid index returns INVALID_ACTION_INDEX without calling the engine. Otherwise d on h
	 * supplies the action, and a null result becomes NOT_FOUND with a null action.
	 */
	public Result getAction(final int actionIndex) {
		ASAction action = null;
		ASError status = null;

		if (ASAction.isValidIndex(actionIndex) == false)
		{
			status = ASError.INVALID_ACTION_INDEX;
		}
		else
		{
			Object engine = coreEngine;
			Method m;

			try
			{
				Object[] args = new Object[] { Integer.valueOf(actionIndex) };
				m = ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredMethod("d", new Class[] { Integer.TYPE });
				action = (ASAction) m.invoke(engine, args);
			}
			catch (Throwable th)
			{
				throw sneakyThrow(th.getCause());
			}

			if (action == null) {
				status = ASError.NOT_FOUND;
			}
		}
		return new Result(action, status);
	}

	 /**
	 * Get all actions
	 * 取得所有已經建立的 actions
	 * 
     * @param callback
	 */
	public void getAllActions(final OnGetAllActionsResultListener callback) {
		assert (callback != null) : decode(ENCODED[58], ENCODED[58], ENCODED[58]).intern();
		if (callback != null)
		{
			executor.execute(new Runnable() {
				@Override
				public void run() {
					Object engine = coreEngine;
					ArrayList<ASAction> actionList;
					try
					{
						// getMethod finds only public methods, so this lookup needs c to be public
						// on h. The synchronous variant uses getDeclaredMethod instead.
						Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getMethod("c", new Class[0]);
						actionList = (ArrayList<ASAction>) m.invoke(engine, (Object[]) null);
					}
					catch (Throwable th)
					{
						// An exception thrown here ends the queued task, and the callback is not
						// invoked.
						throw sneakyThrow(th.getCause());
					}
					ASError error = null;
					// An empty list is still handed to the callback, paired with NOT_FOUND.
					if (actionList.size() == 0) {
						error = ASError.NOT_FOUND;
					}
					callback.onResult(actionList, error);
				}
			});
		}
	}
	
	/**
	 * Get all actions synchronously
	 * @return
	 */
	public ArrayList<ASAction> getAllActions() {
		Object engine = coreEngine;
		try
		{
			Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredMethod("c", new Class[0]);
			return (ArrayList<ASAction>) m.invoke(engine, (Object[]) null);
		}
		catch (Throwable th)
		{
			throw sneakyThrow(th.getCause());
		}
	}

	/**
	 * Set actions
	 * 
	 * @param actionList
     * @param callback
	 */
	public void setActions(final ArrayList<ASAction> actionList, final OnSetActionsResultListener callback) {
		// actionList is read and updated in place on the worker thread, so the caller should not
		// modify it until the callback arrives.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ASError status = null;
				for (int i = 0; i < actionList.size(); i++)
				{
					ASAction action = actionList.get(i);

					// An invalid entry sets the error but the loop goes on. Later valid entries
					// are still applied, and the error is not cleared, so any invalid entry makes
					// the final status INVALID_ACTION_INDEX.
					if (!ASAction.isValidIndex(action.actionIndex))
					{
						status = ASError.INVALID_ACTION_INDEX;
					}
					else {
						Object engine;
						// Only an exact (0, 0) position is sent as two null Floats. A position
						// such as (0, 0.5) takes the else branch and is sent boxed.
						if ((action.thumbPositionX == 0.0F) && (action.thumbPositionY == 0.0F))
						{

							engine = coreEngine;
							int index = action.actionIndex;
							String name = action.action;
							ASStrength strength = action.strength;
							Object[] args = new Object[] { Integer.valueOf(index), name, strength, null, null };

							try
							{
								Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getMethod("a", new Class[] { Integer.TYPE, String.class, ASStrength.class, Float.class, Float.class });
								m.invoke(engine, args);
							}
							catch (Throwable th)
							{
								throw sneakyThrow(th.getCause());
							}
						}
						else
						{
							engine = coreEngine;
							int index = action.actionIndex;
							String name = action.action;
							ASStrength strength = action.strength;

							Float thumbX = Float.valueOf(action.thumbPositionX);
							Float thumbY = Float.valueOf(action.thumbPositionY);
							Object[] args = new Object[] { Integer.valueOf(index), name, strength, thumbX, thumbY };

							try
							{
								Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredMethod("a", new Class[] { Integer.TYPE, String.class, ASStrength.class, Float.class, Float.class });
								m.invoke(engine, args);
							}
							catch (Throwable th)
							{
								throw sneakyThrow(th.getCause());
							}
						}

						// After each update the action is read back through d, and the list slot
						// is replaced with that object. The callback therefore receives the
						// caller's own list holding the engine's copies, while invalid entries
						// stay as passed.
						engine = coreEngine;
						int index = action.actionIndex;

						Object updatedAction;

						try
						{
							Object[] args = new Object[] { Integer.valueOf(index) };
							Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getMethod("d", new Class[] { Integer.TYPE });
							updatedAction = m.invoke(engine, args);
						}
						catch (Throwable th)
						{
							throw sneakyThrow(th.getCause());
						}

						actionList.set(i, (ASAction) updatedAction);
					}

				}

				if (callback != null) {
					callback.onResult(actionList, status);
				}
			}
		});
	}

     /**
	 * Reset signatures of specified action
     * 重設某一個action上的手寫記錄(signatures)
	 * 
	 * @param actionIndex
     * @param callback
	 */
	public void resetSignature(final int actionIndex, final OnResetSignatureResultListener callback) {

		// The index is reset through a(int) on h and then read back through d, so the callback
		// receives the action as it stands after the reset. The callback is optional.
		executor.execute(new Runnable() {
			@Override
			public void run() {

				ASAction action = null;
				ASError status = null;

				if (!ASAction.isValidIndex(actionIndex))
				{
					status = ASError.INVALID_ACTION_INDEX;
				}
				else
				{
					Object o = coreEngine;

					try
					{
						Object[] args = new Object[] { Integer.valueOf(actionIndex) };
						Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredMethod("a", new Class[] { Integer.TYPE });
						m.invoke(o, args);
					}
					catch (Throwable th)
					{
						throw sneakyThrow(th.getCause());
					}

					o = coreEngine;

					try
					{
						Object[] args = new Object[] { Integer.valueOf(actionIndex) };
						Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getMethod("d", new Class[] { Integer.TYPE });
						action = (ASAction) m.invoke(o, args);
					}
					catch (Throwable th)
					{
						throw sneakyThrow(th.getCause());
					}
				}
				if (callback != null) {
					callback.onResult(action, status);
				}
			}
		});
	}

	/**
	 * Virtually reset signatures of specified action
	 *
	 * @param actionIndex
	 * @param callback
	 */
	public void virtualResetSignature(final int actionIndex, final OnResetSignatureResultListener callback) {

		// Unlike resetSignature, this makes one call, b(int) on h, and passes its returned action
		// straight to the callback.
		executor.execute(new Runnable() {
			@Override
			public void run() {

				ASAction action = null;
				ASError status = null;

				if (!ASAction.isValidIndex(actionIndex))
				{
					status = ASError.INVALID_ACTION_INDEX;
				}
				else
				{
					Object o = coreEngine;

					try
					{
						Object[] args = new Object[] { Integer.valueOf(actionIndex) };
						Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredMethod("b", new Class[] { Integer.TYPE });
						action = (ASAction) m.invoke(o, args);
					}
					catch (Throwable th)
					{
						throw sneakyThrow(th.getCause());
					}
				}
				if (callback != null) {
					callback.onResult(action, status);
				}
			}
		});
	}

	 /**
	 * Delete action
	 * 刪除某一個action
	 *
	 * 
	 * @param actionIndex
     * @param callback
	 */
	public void deleteAction(final int actionIndex, final OnDeleteActionResultListener callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// This stays false only when the index is invalid. An exception from the engine
				// ends the task before the callback runs.
				boolean result = false;
				ASError status = null;

				if (!ASAction.isValidIndex(actionIndex))
					status = ASError.INVALID_ACTION_INDEX;
				else {
					Object o = coreEngine;

					try
					{
						Object[] args = new Object[] { Integer.valueOf(actionIndex) };
						Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getMethod("c", new Class[] { Integer.TYPE });
						m.invoke(o, args);
						result = true;
					}
					catch (Throwable th)
					{
						throw sneakyThrow(th.getCause());
					}

				}

				if (callback != null) {
					callback.onResult(result, status);
				}
			}
		});
	}
    
	/**
	 * Delete action synchronously
	 * @param actionIndex
	 * @return true if the deletion is successful
	 */
	public boolean deleteAction(final int actionIndex) throws Throwable {
		// A negative index returns false without an error value. Engine failures are rethrown as
		// the original checked Throwable, which this method declares.
		boolean result = false;
		if (ASAction.isValidIndex(actionIndex)) {
			Object o = coreEngine;

			try
			{
				Object[] args = new Object[] { Integer.valueOf(actionIndex) };
				Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredMethod("c", new Class[] { Integer.TYPE });
				m.invoke(o, args);
				result = true;
			}
			catch (Throwable th)
			{
				throw th.getCause();
			}

		}
		return result;
	}
	
	 /**
	 * Delete all actions
	 * 刪除所有的 actions
	 * 
     * @param callback
	 */
	public void deleteAllActions(final OnDeleteAllActionsResultListener callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Object o = coreEngine;

				try
				{
					Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getMethod("b", new Class[0]);
					m.invoke(o, new Object[0]);
				}
				catch (Throwable th)
				{
					throw sneakyThrow(th.getCause());
				}


				// Once the engine call returns, the callback receives true with no error.
				if (callback != null) {
					callback.onResult(true, null);
				}

			}
		});
	}
	
	/**
	 * Delete all actions Synchronously
	 */
	public boolean deleteAllActions() throws Throwable {
		Object o = coreEngine;

		try
		{
			Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredMethod("b", new Class[0]);
			m.invoke(o, new Object[0]);
		}
		catch (Throwable th)
		{
			throw th.getCause();
		}
		return true;
	}
	
	/**
	 * Complete the recording of sensor data to train specified action
	 * @param actionIndex
     * @param callback
	 */
	public void completeRecordSensorToTrainAction(final int actionIndex, final OnAddSignaturesResultListener callback)
			throws Throwable {
		// Runs on the caller's thread: d on the n object stops the recording and returns its data.
		// The two n exception types are caught only because the inner catch rethrows the unwrapped
		// cause.
		Object recording;
		ASError error = null;
		try
		{
			Object o = this.sensorEngine;
			Method m;

			try
			{
				m = ClassResolver.forName("com.draterex.airsigengmulti.n").getDeclaredMethod("d", new Class[0]);
				recording = m.invoke(o, (Object[]) null);
			}
			catch (Throwable th)
			{
				throw th.getCause();
			}
		}
		catch (n.UnavailableException unavailableException)
		{
			error = ASError.SENSOR_UNAVAILABLE;
			recording = null;
		}
		catch (n.NotStartedException notStartedException) {
			error = ASError.SENSOR_NOT_STARTED;
			recording = null;
		}

		// The error path calls the callback immediately on the caller's thread, with score -1 and
		// a null level. The success path wraps the recording as a single signature and queues
		// addSignatures, whose callback runs on the worker thread.
		if (error != null) {
			if (callback != null) {
				callback.onResult(null, error, -1.0f, null);
			}
		} else {
			ArrayList<ArrayList<float[]>> signatures = new ArrayList<ArrayList<float[]>>();
			signatures.add((ArrayList<float[]>) recording);
			addSignatures(signatures, actionIndex, callback);
		}
	}
	/**
	 * Add signatures to specified action for training
	 * The signatures in signature list must be chronological
	 * 為指定的 action 加入手寫範例
     *
     * @param signatures An array list of signatures
     * @param actionIndex Index of the specified action
     * @param callback
	 */
	public void addSignatures(final ArrayList<ArrayList<float[]>> signatures, final int actionIndex, final OnAddSignaturesResultListener callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try
				{
					ASAction action = null;
					ASError status = null;
					float score = -1.0F;
					ASSignatureSecurityLevel securityLevel = null;

					if (!ASAction.isValidIndex(actionIndex))
					{
						status = ASError.INVALID_ACTION_INDEX;
					}
					else
					{
						// A null or empty list reports INVALID_SIGNATURE_DATA with score -1 and a
						// null level, without calling the engine.
						if ((signatures == null) || (signatures.size() == 0))
						{
							status = ASError.INVALID_SIGNATURE_DATA;
						}
						else
						{
							// Signatures are fed to the engine one at a time in list order. Each
							// pass overwrites action, score and level, while status keeps the last
							// non-null error. With three signatures where only the second reports
							// error E, the callback gets the third signature's action, score and
							// level together with E.
							for (int i = 0; i < signatures.size(); i++)
							{
								ArrayList<float[]> signature = signatures.get(i);
								Object engine = coreEngine;
								Object addResult;

								try
								{
									Object[] args = new Object[] { Integer.valueOf(actionIndex), signature };
									Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getMethod("a", new Class[] { Integer.TYPE, ArrayList.class });
									addResult = m.invoke(engine, args);
								}
								catch (Throwable th)
								{
									throw th.getCause();
								}

								// The engine returns an h$a object. Its field a holds the action,
								// b the error, c the float score and d the security level.
								Field f = ClassResolver.forName("com.draterex.airsigengmulti.h$a").getField("a");
								action = (ASAction) f.get(addResult);

								f = ClassResolver.forName("com.draterex.airsigengmulti.h$a").getField("b");
								if (f.get(addResult) != null)
								{
									f = ClassResolver.forName("com.draterex.airsigengmulti.h$a").getField("b");
									status = (ASError) f.get(addResult);
								}

								f = ClassResolver.forName("com.draterex.airsigengmulti.h$a").getDeclaredField("c");
								score = f.getFloat(addResult);

								f = ClassResolver.forName("com.draterex.airsigengmulti.h$a").getDeclaredField("d");
								securityLevel = (ASSignatureSecurityLevel) f.get(addResult);
							}

						}

					}

					if (callback != null) {
						callback.onResult(action, status, score, securityLevel);
					}
				}
				catch (Throwable undeclared)
				{
					throw sneakyThrow(undeclared);
				}

			}
		});
	}
	
	/**
	 * Add signatures to specified action for training synchronously
	 * The signatures in signature list must be chronological
	 */
	public Result addSignatures(final ArrayList<ArrayList<float[]>> signatures, final int actionIndex) throws Throwable {
		// Follows the same loop as the callback variant but reports only the last action and the
		// last non-null error; the score and level are not read.
		ASAction action = null;
		ASError status = null;
		if (!ASAction.isValidIndex(actionIndex)) {
			status = ASError.INVALID_ACTION_INDEX;
		} else
			if (signatures == null || signatures.size() == 0) {
				status = ASError.INVALID_SIGNATURE_DATA;
			} else {
				for (int i = 0; i < signatures.size(); ++i) {
					ArrayList<float[]> actionData = signatures.get(i);

					Object o = coreEngine;
					Object addResult;

					try
					{
						Object[] args = new Object[] { Integer.valueOf(actionIndex), actionData };
						Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredMethod("a", new Class[] { Integer.TYPE, ArrayList.class });
						addResult = m.invoke(o, args);
					}
					catch (Throwable th)
					{
						throw th.getCause();
					}

					Field f = ClassResolver.forName("com.draterex.airsigengmulti.h$a").getDeclaredField("a");
					action = (ASAction) f.get(addResult);

					f = ClassResolver.forName("com.draterex.airsigengmulti.h$a").getDeclaredField("b");
					if (f.get(addResult) != null) {

						f = ClassResolver.forName("com.draterex.airsigengmulti.h$a").getField("b");
						status = (ASError) f.get(addResult);
					}

				}
			}
		return new Result(action, status);

	}

	/**
	 * Validate a signature
     * 驗證手寫是否正確
     *
	 * @param validateMethods ArrayList of ASError
	 */
	public void validateSignature(final ArrayList<float[]> signature, final ArrayList<ASError> validateMethods, final OnValidateSignatureResultListener callback) {
		// Without a callback nothing is queued and no validation runs.
		assert (callback != null) : decode(ENCODED[58], ENCODED[58], ENCODED[58]).intern();
		if (callback != null) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try
					{
						Object o = coreEngine;
						Object validateResult;

						try
						{
							// The h object receives the signature and the list of ASError checks.
							// It returns an h$b, whose field a is the error and field b the
							// details map handed to the callback.
							Object[] args = new Object[] { signature, validateMethods };
							Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredMethod("a", new Class[] { ArrayList.class, ArrayList.class });
							validateResult = m.invoke(o, args);
						}
						catch (Throwable th)
						{
							throw th.getCause();
						}

						Field f = ClassResolver.forName("com.draterex.airsigengmulti.h$b").getDeclaredField("a");
						ASError error = (ASError) f.get(validateResult);

						Field f2 = ClassResolver.forName("com.draterex.airsigengmulti.h$b").getDeclaredField("b");
						Map<String, Object> details = (Map<String, Object>) f2.get(validateResult);

						callback.onResult(error, details);
					}
					catch (Throwable undeclared)
					{
						throw sneakyThrow(undeclared);
					}

				}
			});
		}
	}

	/**
	 * Complete the recording of sensor data to identify action
	 * @param targetActionIndexes
     * @param callback
	 */
	public void completeRecordSensorToIdentifyAction(final int[] targetActionIndexes, final OnIdentifySignatureResultListener callback)
			throws Throwable {
		Object recording;
		ASError error = null;
		assert (callback != null) : decode(ENCODED[58], ENCODED[58], ENCODED[58]).intern();

		// This branch catches only Exception, so an Error raised by the sensor call still
		// propagates.
		if (callback == null)
		{
			// Without a callback the recording is only stopped; exceptions are ignored
			try
			{
				Object o = sensorEngine;

				try
				{
					Method method = ClassResolver.forName("com.draterex.airsigengmulti.n").getMethod("d", new Class[0]);
					recording = method.invoke(o, (Object[]) null);
				}
				catch (Throwable th)
				{
					throw th.getCause();
				}
			}
			catch (Exception ignored)
			{
			}
		}
		else {
			// With a callback, this follows the same mapping as completeRecordSensorToTrainAction.
			// Sensor errors call back at once on the caller's thread, and a recording is
			// identified asynchronously.
			try {
				Object o = sensorEngine;

				try
				{
					Method method = ClassResolver.forName("com.draterex.airsigengmulti.n").getMethod("d", new Class[0]);
					recording = (ArrayList<float[]>) method.invoke(o, (Object[]) null);
				}
				catch (Throwable th)
				{
					throw th.getCause();
				}
			}
			catch (n.UnavailableException unavailableException)
			{
				error = ASError.SENSOR_UNAVAILABLE;
				recording = null;
			}
			catch (n.NotStartedException notStartedException)
			{
				error = ASError.SENSOR_NOT_STARTED;
				recording = null;
			}

			if (error != null) {
				if (callback != null)
					callback.onResult(null, error);
			}
			else {
				identifySignature(targetActionIndexes, (ArrayList<float[]>) recording, callback);
			}
		}
	}
	
	/**
	 * Identify a signature
	 * @param targetActionIndexes  A subset of possible action candidates
	 * @param callback  callback
	 */
	public void identifySignature(final int[] targetActionIndexes, final ArrayList<float[]> signature, final OnIdentifySignatureResultListener callback) {
		assert (callback != null) : decode(ENCODED[58], ENCODED[58], ENCODED[58]).intern();
		// Without a callback the identification is skipped entirely.
		if (callback != null)
		{
			executor.execute(new Runnable() {
				@Override
				public void run() {
					Result res = identifySignature(targetActionIndexes, signature);
	                callback.onResult(res.action, res.error);
				}
			});
		}
	}

    /**
     * Identify a signature synchronously
     * @param targetActionIndexes  A subset of possible action candidates
     *  
     */
    public Result identifySignature(final int[] targetActionIndexes, final ArrayList<float[]> signature) {
		// A null signature gives NOT_FOUND without calling the engine. targetActionIndexes is
		// passed through unchanged, including when it is null.
		try
		{
			ASAction action = null;
			ASError status = null;

			if (signature != null)
			{
				Object o = coreEngine;
				Object identifyResult;

				try
				{
					Object[] args = new Object[] { targetActionIndexes, signature };
					Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredMethod("a", new Class[] { int[].class, ArrayList.class });
					identifyResult = m.invoke(o, args);
				}
				catch (Throwable th)
				{
					throw th.getCause();
				}

				// Field a of the h$c result holds the matched index as an Integer. When it is
				// present, the full action is fetched through d; when it is absent, the status
				// becomes NOT_FOUND.
				if (ClassResolver.forName("com.draterex.airsigengmulti.h$c").getDeclaredField("a").get(identifyResult) != null)
				{
					int matchedIndex = ((Integer) ClassResolver.forName("com.draterex.airsigengmulti.h$c").getField("a").get(identifyResult)).intValue();
					o = coreEngine;

					try
					{
						Object[] args = new Object[] { Integer.valueOf(matchedIndex) };
						Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getMethod("d", new Class[] { Integer.TYPE });
						action = (ASAction) m.invoke(o, args);
					}
					catch (Throwable th)
					{
						throw th.getCause();
					}
				}
				else
				{
					status = ASError.NOT_FOUND;
				}

				// A non-null field d overrides the status set above. A matched action can
				// therefore come back paired with an error, and NOT_FOUND can be replaced by the
				// engine's own error.
				if (ClassResolver.forName("com.draterex.airsigengmulti.h$c").getDeclaredField("d").get(identifyResult) != null) {
					status = (ASError) ClassResolver.forName("com.draterex.airsigengmulti.h$c").getField("d").get(identifyResult);
				}
			}
			else
			{
				status = ASError.NOT_FOUND;
			}
			return new Result(action, status);
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Start motion sensors
     *
	 */
	public void startSensors()
	{
		// Calls b on the n object on the caller's thread. The SENSOR_NOT_STARTED message requires
		// this before recording starts.
		Object engine = sensorEngine;
		Method m;

		try
		{
			m = ClassResolver.forName("com.draterex.airsigengmulti.n").getDeclaredMethod("b", new Class[0]);
			m.invoke(engine, (Object[]) null);
		}
		catch (Throwable th)
		{
			throw sneakyThrow(th.getCause());
		}

	}

	/**
	 * Stop motion sensors
     *
	 */
	public void stopSensors()
	{
		Object engine = sensorEngine;
		Method m;

		try
		{
			// Calls c on the n object. The SENSOR_NOT_STARTED message pairs this with startSensors
			// across activity pause and resume.
			m = ClassResolver.forName("com.draterex.airsigengmulti.n").getDeclaredMethod("c", new Class[0]);
			m.invoke(engine, (Object[]) null);
		}
		catch (Throwable th)
		{
			throw sneakyThrow(th.getCause());
		}

	}

	/**
	 * Called when sensor records is ready
	 * 當感應器記錄準備好時會追發此函式
	 */
	public static abstract interface OnSensorEventListener
	{
		public abstract void startWriting();
	}

	/**
	 * Start to record sensor data
     *
	 * @param callback function to call when sensor data is ready to write
	 */
	public void startRecordingSensor(OnSensorEventListener callback)
	{
		// Passes the listener to n's a(OnSensorEventListener) overload. The listener is used as
		// the callback for when sensor data is ready to write.
		Object engine = sensorEngine;

		try
		{
			Object[] args = new Object[] { callback };
			Method m = ClassResolver.forName("com.draterex.airsigengmulti.n").getDeclaredMethod("a", new Class[] { OnSensorEventListener.class });
			m.invoke(engine, args);
		}
		catch (Throwable th)
		{
			throw sneakyThrow(th.getCause());
		}

	}

	/**
	 * Stop recording sensor data
	 */
	public ArrayList<float[]> stopRecordingSensor()
	{
		// This calls the same d method on the n object as the completeRecord methods, but returns
		// the raw recording instead of passing it on.
		ArrayList<float[]> recording = null;
		try
		{
			Object engine = sensorEngine;
			try
			{
				Method m = ClassResolver.forName("com.draterex.airsigengmulti.n").getMethod("d", new Class[0]);
				recording = (ArrayList<float[]>)m.invoke(engine, (Object[]) null);

			}
			catch (Throwable th)
			{
				throw sneakyThrow(th.getCause());
			}
		}
		catch (Exception ignored)
		{
			// Exceptions are ignored; null is returned instead
		}

		return recording;
	}

	/**
	 * decode reads this table from an index derived from its offset argument, walking forward one
	 * entry per output byte, so the order of entries matters.
	 */
	private static final byte[] ENCODED = {74, 77, -41, 18, -20, 3, 69, -76, 3, -10, -1, 15, -9, 9, -13, 82, -73, -10, 83, -78, -7, 9, 0, 62, 14, -41, -43, 77, -76, 83, -77, 8, 4, -13, 2, 7, -14, 0, 83, -84, 5, 79, -67, 2, -11, 0, 76, -84, 12, 3, 69, -70, -15, 7, 11, -17, 11, -6, 1, 4, -3, 3, -4};
	
	// Decodes a string from the ENCODED table
	private static String decode(byte seed, byte offset, int lengthFactor) {
		// The output length is lengthFactor * 51 + 5. The first byte is seed * 34 + 50, truncated
		// to a byte, and each later byte subtracts the next table entry starting at 58 - offset *
		// 55 + 1. The String(byte[], int) constructor with high byte 0 maps each byte's unsigned
		// value straight to a char.
		int length = lengthFactor * 51 + 5;
		byte[] table = ENCODED;
		byte[] decoded = new byte[length];
		int last = length - 1;
		int value = seed * 34 + 50;
		int index = 58 - offset * 55;
		int pos = 0;

		while (true)
		{
			index++;
			decoded[pos] = (byte) value;
			if (pos == last) {
				return new String(decoded, 0);
			}
			pos++;
			value -= table[index];
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type variable is erased, so any throwable, checked or not, leaves
		// without being declared. The RuntimeException return type lets callers write "throw
		// sneakyThrow(x)" so the compiler treats that path as ending.
		throw (T) thrown;
	}

	/**
	 * Set whether to disable adapt-learning for update training data
     * This option can be used to disable the adapt-learning.
	 */
	public void setDisableAdaptLearning(final boolean disable) throws Throwable {
		// Runs synchronously on the caller's thread, outside the executor queue, and rethrows the
		// engine's original exception.
		Object o = coreEngine;

		try
		{
			Object[] args = new Object[] { Boolean.valueOf(disable) };
			Method m = ClassResolver.forName("com.draterex.airsigengmulti.h").getDeclaredMethod("a", new Class[] { Boolean.TYPE });
			m.invoke(o, args);
		}
		catch (Throwable th)
		{
			throw th.getCause();
		}

	}

	/**
	 * Callback of result for ASEngine.getAction()
	 * @see ASEngine.getAction()
	 */
	public interface OnGetActionResultListener {
		void onResult(final ASAction action, final ASError e);
	}
	
	/**
	 * Callback of result for ASEngine.getAllActions()
	 * @see ASEngine.getAllActions()
	 */
	public interface OnGetAllActionsResultListener {
		/**
		 * The list is delivered even when it is empty, paired with NOT_FOUND.
		 */
		void onResult(final ArrayList<ASAction> actionList, final ASError e);
	}

	/**
	 * Callback of result for ASEngine.setActions()
	 * @see ASEngine.setActions()
	 */
	public interface OnSetActionsResultListener {
		/**
		 * Receives the same list object given to setActions, with each valid entry replaced by the
		 * engine's updated action.
		 */
		void onResult(final ArrayList<ASAction> actionList, final ASError e);
	}

	/**
	 * Callback of result for ASEngine.addSignatures()
	 * @see ASEngine.addSignatures()
	 */
	public interface OnAddSignaturesResultListener {
		/**
		 * score is -1 when no score was produced, and level is null in that case.
		 */
		void onResult(final ASAction action, final ASError e, float score, ASSignatureSecurityLevel level);
	}
	
	/**
	 * Callback of result for ASEngine.validateSignature()
	 * @see ASEngine.validateSignature()
	 */
	public interface OnValidateSignatureResultListener {
		/**
		 * Receives field a and field b of the engine's validation result exactly as read.
		 */
		void onResult(final ASError e, final Map<String, Object> result);
	}
	
	/**
	 * Callback of result for ASEngine.identifySignature()
	 * @see ASEngine.identifySignature()
	 */
	public interface OnIdentifySignatureResultListener {
		/**
		 * The action and error can both be non-null when the engine reports an error for a matched
		 * index.
		 */
		void onResult(final ASAction action, final ASError e);
	}
	
	/**
	 * Callback of result for ASEngine.resetSignature()
	 * @see ASEngine.resetSignature()
	 */
	public interface OnResetSignatureResultListener {
		void onResult(final ASAction action, final ASError e);
	}

	/**
	 * Callback of result for ASEngine.deleteAction()
	 * @see ASEngine.deleteAction()
	 */
	public interface OnDeleteActionResultListener {
		/**
		 * succeeded is false only when the index was negative. In that case e is
		 * INVALID_ACTION_INDEX.
		 */
		void onResult(final boolean succeeded, final ASError e);
	}
	
	/**
	 * Callback of result for ASEngine.deleteAllActions()
	 * @see ASEngine.deleteAllActions()
	 */
	public interface OnDeleteAllActionsResultListener {
		/**
		 * The shown code calls this only after the engine call returns, with true and a null
		 * error.
		 */
		void onResult(final boolean succeeded, final ASError e);
	}
}
