/*
 * Rewraps each named Firebase component so its instance is created inside a trace.
 * processRegistrar returns a new list in the registrar's order and passes components with a null
 * name through unchanged.
 */
package app.tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracedComponentProcessor implements ComponentRegistrarProcessor {
  private static  Object createTracedComponent(
          String key, Component<?> withTracing, ComponentContainer container) {
    // The name is pushed before the original factory runs and popped in finally, so the trace
    // stack stays balanced even when creation throws.
    try {
      CaptureInfo.pushTrace(key);
      return withTracing.getFactory().create(container);
    } finally {
      CaptureInfo.popTrace();
    }
  }

  @Override
  public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
    List<Component<?>> result = new ArrayList<>();
    for (Component<?> component : registrar.getComponents()) {
      String key = component.getName();
      Component<?> toAdd;
      if (key != null) {
        // raw receiver so the factory may return the traced Object
        toAdd =
                ((Component) component).withFactory(
                        (container) -> createTracedComponent(key, component, container));
      } else {
        toAdd = component;
      }
      result.add(toAdd);
    }
    return result;
  }
}
