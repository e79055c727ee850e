package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for icepick's {@code @State} (icepick is not served): marks a field whose value the
 * class's {@code $$Icepick} injector saves to and restores from the instance-state bundle.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
}
