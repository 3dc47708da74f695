// Stand-in for the host platform's ordered settings pages.
package com.intellij.openapi.options.ex;

public interface Weighted {
  int getWeight();
}
