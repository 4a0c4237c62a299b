// Replacement for afinal's @ViewInject (afinal is not served by any registry): marks a field to be
// bound to the view with the given id by FinalActivity.initInjectedView, optionally wiring a click
// or item-click listener that calls the named method on the object holding the field.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int id();

    /** Name of a method (View) on the target, called on click. */
    String click() default "";

    /** Name of a method (AdapterView, View, int, long) on the target, called on item click. */
    String itemClick() default "";
}
