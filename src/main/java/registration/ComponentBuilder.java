package registration;

import components.ComponentHandler;

public interface ComponentBuilder {
    ComponentBuilder addComponent(Class klass, ComponentHandler handler);
}
