/*
 * Holds named Configuration objects, each built from a value map plus the shared parameter map,
 * and switches labels between them. applyConfiguration installs a registered configuration, or the
 * label's default for a null name, then relayouts and invalidates the label. getValue extracts one
 * typed value from a registered configuration.
 */
package app.graph.editor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ConfigRegistry {
   Map registry;
   private final Map parameters;
   Set registryKeys;

   ConfigRegistry(Map parameters) {
      this.registry = new HashMap();
      // This is a live read-only view of the registry keys: it reflects later register and
      // unregister calls, and callers can't modify it.
      this.registryKeys = Collections.unmodifiableSet(this.registry.keySet());
      this.parameters = parameters;
   }

   public Map copyParameters() {
      HashMap copy = new HashMap();
      // A shallow copy: adding or removing entries in the result leaves the shared parameters
      // untouched.
      copy.putAll(this.parameters);
      return copy;
   }

   public void register(String name, Map values) {
      if(name == null) {
         throw new NullPointerException("description");
      } else {
         // Registering a name that already exists replaces the earlier configuration.
         Configuration configuration = new Configuration(values, this.parameters, name);
         this.registry.put(name, configuration);
      }
   }

   public void applyConfiguration(Label label, String name) {
      if(name == null) {
         label.configuration = label.getDefaultConfiguration();
      } else {
         Configuration configuration = (Configuration)this.registry.get(name);
         if(configuration != null) {
            if(label.configuration != configuration) {
               label.configuration = configuration;
            }
         } else {
            // An unknown name throws before the label is touched, so no relayout happens.
            throw new IllegalArgumentException("Unregistered configuration: " + name);
         }
      }

      // This runs even when the label already had the requested configuration.
      label.updateLayout();
      label.invalidate();
   }

   public Set getRegisteredNames() {
      return this.registryKeys;
   }

   public void unregister(String name) {
      this.registry.remove(name);
   }

   public Object getValue(String name, Class type) {
      Configuration configuration = (Configuration)this.registry.get(name);
      if(configuration == null) {
         // Types are compared by Class identity against five classes that are loaded by name once
         // and cached in static fields of Label. Any other type, or an unregistered name, returns
         // null.
         return null;
      } else if(type == (Label.hzClass == null?(Label.hzClass = Label.classForName("a.e.hZ")):Label.hzClass)) {
         return configuration.hzValue;
      } else if(type == (Label.fpClass == null?(Label.fpClass = Label.classForName("a.e.FP")):Label.fpClass)) {
         return configuration.fpValue;
      } else if(type == (Label.ekClass == null?(Label.ekClass = Label.classForName("a.e.EK")):Label.ekClass)) {
         return configuration.ekValue;
      } else if(type == (Label.kClass == null?(Label.kClass = Label.classForName("a.e.k")):Label.kClass)) {
         return configuration.kValue;
      } else {
         return type == (Label.jqClass == null?(Label.jqClass = Label.classForName("a.e.JQ")):Label.jqClass)?configuration.jqValue:null;
      }
   }
}
