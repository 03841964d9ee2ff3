// Small working replacement for AndroidEventBus (org.simple.eventbus), written from this project's callers;
// only the members the project calls.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tagged event bus: post(event, tag) calls, on the main thread, every registered @Subscriber method
 * with that tag whose parameter accepts the event (private methods and primitive parameters included).
 */
public class EventBus {
	private static final EventBus DEFAULT = new EventBus();

	private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	/**
	 * Registers every @Subscriber method of the object's class and its superclasses. Registering the
	 * same object again does nothing.
	 */
	public void register(Object subscriber) {
		for (Subscription s : subscriptions) {
			if (s.target == subscriber) {
				return;
			}
		}
		for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				Subscriber annotation = m.getAnnotation(Subscriber.class);
				if (annotation != null && m.getParameterTypes().length == 1) {
					m.setAccessible(true);
					subscriptions.add(new Subscription(subscriber, m, annotation.tag()));
				}
			}
		}
	}

	public void unregister(Object subscriber) {
		for (Subscription s : subscriptions) {
			if (s.target == subscriber) {
				subscriptions.remove(s);
			}
		}
	}

	/**
	 * Delivers directly when called on the main thread, otherwise through the main Looper.
	 */
	public void post(final Object event, String tag) {
		final List<Subscription> matches = new ArrayList<Subscription>();
		for (Subscription s : subscriptions) {
			if (s.tag.equals(tag) && boxed(s.method.getParameterTypes()[0]).isInstance(event)) {
				matches.add(s);
			}
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(matches, event);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					deliver(matches, event);
				}
			});
		}
	}

	private void deliver(List<Subscription> matches, Object event) {
		for (Subscription s : matches) {
			// One unregistered in the meantime (e.g. by an earlier subscriber) gets nothing.
			if (!subscriptions.contains(s)) {
				continue;
			}
			try {
				s.method.invoke(s.target, event);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) throw (RuntimeException) cause;
				if (cause instanceof Error) throw (Error) cause;
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The wrapper class of a primitive type (int gives Integer), other types unchanged. */
	private static Class<?> boxed(Class<?> type) {
		return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
	}

	private static class Subscription {
		final Object target;
		final Method method;
		final String tag;

		Subscription(Object target, Method method, String tag) {
			this.target = target;
			this.method = method;
			this.tag = tag;
		}
	}
}
