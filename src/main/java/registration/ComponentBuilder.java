/*
 * Fluent registration of a Firebase ComponentFactory under a class key.
 */
package registration;

import com.google.firebase.components.ComponentFactory;

public interface ComponentBuilder {
    ComponentBuilder addComponent(Class klass, ComponentFactory handler);
}
