// Stand-in for Barber (io.sweers.barber, not on Maven Central): style(view, attrs, styleable, ...)
// finds the checked-in generated "<Class>$$Barbershop" of the view's class (or of the nearest
// superclass that has one) and lets it read the styled attributes into the view's fields.
package io.sweers.barber;

import android.util.AttributeSet;

import java.util.LinkedHashMap;
import java.util.Map;

public class Barber {
    private static final String SUFFIX = "$$Barbershop";
    private static final Map<Class<?>, IBarbershop<Object>> BARBERSHOPS = new LinkedHashMap<>();

    public static void style(Object target, AttributeSet attrs, int[] styleable) {
        style(target, attrs, styleable, 0);
    }

    public static void style(Object target, AttributeSet attrs, int[] styleable, int defStyleAttr) {
        style(target, attrs, styleable, defStyleAttr, 0);
    }

    public static void style(Object target, AttributeSet attrs, int[] styleable, int defStyleAttr, int defStyleRes) {
        IBarbershop<Object> barbershop = findBarbershopForClass(target.getClass());
        if (barbershop != null) {
            barbershop.style(target, attrs, styleable, defStyleAttr, defStyleRes);
        }
    }

    @SuppressWarnings("unchecked")
    private static synchronized IBarbershop<Object> findBarbershopForClass(Class<?> cls) {
        if (BARBERSHOPS.containsKey(cls)) return BARBERSHOPS.get(cls);
        String name = cls.getName();
        IBarbershop<Object> barbershop = null;
        if (!name.startsWith("android.") && !name.startsWith("java.") && !name.startsWith("androidx.")) {
            try {
                barbershop = (IBarbershop<Object>) Class.forName(name + SUFFIX).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                if (cls.getSuperclass() != null) barbershop = findBarbershopForClass(cls.getSuperclass());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to create barbershop for " + name, e);
            }
        }
        BARBERSHOPS.put(cls, barbershop);
        return barbershop;
    }

    public interface IBarbershop<T> {
        void style(T target, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes);
    }
}
