// Stand-in for the host platform's consumer of a value.
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> {
  void consume(T t);
}
