// Replacement for afinal's FinalActivity (afinal is not served by any registry): an Activity whose
// setContentView binds the @ViewInject fields of the activity, plus the static
// initInjectedView(target, source) that binds the fields of any object from a view.
package net.tsz.afinal;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FinalActivity extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initInjectedView(this, getWindow().getDecorView());
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initInjectedView(this, getWindow().getDecorView());
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initInjectedView(this, getWindow().getDecorView());
    }

    /**
     * Sets every @ViewInject field of target (its class and superclasses) that source holds to
     * source.findViewById(id) and wires the click / itemClick listeners named in the annotation.
     */
    public static void initInjectedView(Object target, View source) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = source.findViewById(inject.id());
                // A view that the source doesn't hold leaves the field as it was, so that one
                // target can be bound from several views (a list and its header).
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (!inject.click().isEmpty()) {
                    view.setOnClickListener(new EventListener(target, inject.click()));
                }
                if (!inject.itemClick().isEmpty() && view instanceof AdapterView) {
                    ((AdapterView<?>) view).setOnItemClickListener(new EventListener(target, inject.itemClick()));
                }
            }
        }
    }

    /** Calls the named method on the target; the method is looked up when the event happens. */
    private static class EventListener implements View.OnClickListener, AdapterView.OnItemClickListener {
        private final Object target;
        private final String methodName;

        EventListener(Object target, String methodName) {
            this.target = target;
            this.methodName = methodName;
        }

        @Override
        public void onClick(View v) {
            invoke(new Class<?>[]{View.class}, v);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            invoke(new Class<?>[]{AdapterView.class, View.class, int.class, long.class}, parent, view, position, id);
        }

        private void invoke(Class<?>[] types, Object... args) {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                Method method;
                try {
                    method = c.getDeclaredMethod(methodName, types);
                } catch (NoSuchMethodException e) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(target, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                }
                return;
            }
            Log.w("FinalActivity", "no method " + methodName + " on " + target.getClass().getName());
        }
    }
}
