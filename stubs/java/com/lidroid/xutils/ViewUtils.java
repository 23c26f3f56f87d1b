/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which is not served by any registry: view injection.
 * Sets every @ViewInject field and binds every @OnClick, @OnItemClick and @OnItemLongClick method
 * of the handler; an id that the layout does not hold, or a view of another type, is skipped.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

	private interface Finder {
		View find(int id);
	}

	public static void inject(final Activity activity) {
		inject(activity, new Finder() {
			public View find(int id) {
				return activity.findViewById(id);
			}
		});
	}

	public static void inject(Object handler, final View view) {
		inject(handler, new Finder() {
			public View find(int id) {
				return view.findViewById(id);
			}
		});
	}

	/**
	 * Only ViewInject and the OnClick, OnItemClick and OnItemLongClick event annotations are read
	 * in this stub. xUtils 2 itself also applies ContentView, ResInject and PreferenceInject, and
	 * it has further event annotations such as OnLongClick; classes that rely on those get nothing
	 * from them here.
	 */
	private static void inject(Object handler, Finder finder) {
		for (Class<?> type = handler.getClass(); type != null && !isFramework(type); type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = finder.find(inject.value());
				if (view != null && field.getType().isInstance(view)) {
					try {
						field.setAccessible(true);
						field.set(handler, view);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
			for (Method method : type.getDeclaredMethods()) {
				method.setAccessible(true);
				OnClick click = method.getAnnotation(OnClick.class);
				if (click != null) {
					for (int id : click.value()) {
						View view = finder.find(id);
						if (view != null) {
							view.setOnClickListener(v -> call(handler, method, v));
						}
					}
				}
				OnItemClick itemClick = method.getAnnotation(OnItemClick.class);
				if (itemClick != null) {
					for (int id : itemClick.value()) {
						View view = finder.find(id);
						if (view instanceof AdapterView) {
							((AdapterView<?>) view).setOnItemClickListener(
									(parent, v, position, rowId) -> call(handler, method, parent, v, position, rowId));
						}
					}
				}
				OnItemLongClick longClick = method.getAnnotation(OnItemLongClick.class);
				if (longClick != null) {
					for (int id : longClick.value()) {
						View view = finder.find(id);
						if (view instanceof AdapterView) {
							((AdapterView<?>) view).setOnItemLongClickListener((parent, v, position, rowId) ->
									Boolean.TRUE.equals(call(handler, method, parent, v, position, rowId)));
						}
					}
				}
			}
		}
	}

	private static boolean isFramework(Class<?> type) {
		String name = type.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}

	private static Object call(Object handler, Method method, Object... args) {
		try {
			return method.invoke(handler, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
		}
	}
}
