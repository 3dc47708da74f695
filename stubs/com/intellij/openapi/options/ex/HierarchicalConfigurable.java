// Stand-in for the host platform's settings pages that sit under a parent page.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.SearchableConfigurable;

public interface HierarchicalConfigurable extends SearchableConfigurable {
  String getParentId();

  HierarchicalConfigurable addChild(Configurable configurable);
}
