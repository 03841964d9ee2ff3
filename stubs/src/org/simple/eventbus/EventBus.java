// Small working replacement for AndroidEventBus (org.simple.eventbus), written from this project's callers;
// only the members the project calls.
package org.simple.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tagged event bus: post(event, tag) calls at once every registered @Subscriber method with that tag
 * (private methods and primitive parameters included). Every caller posts on the main thread.
 */
public class EventBus {
	private static final EventBus DEFAULT = new EventBus();

	private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	/**
	 * Registers the @Subscriber methods declared by the object's class.
	 */
	public void register(Object subscriber) {
		for (Method m : subscriber.getClass().getDeclaredMethods()) {
			Subscriber annotation = m.getAnnotation(Subscriber.class);
			if (annotation != null) {
				m.setAccessible(true);
				subscriptions.add(new Subscription(subscriber, m, annotation.tag()));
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

	public void post(Object event, String tag) {
		for (Subscription s : subscriptions) {
			if (!s.tag.equals(tag)) {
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
