// Stand-in for the host platform's settings pages with an id.
package com.intellij.openapi.options;

public interface SearchableConfigurable extends Configurable {
  String getId();
}
