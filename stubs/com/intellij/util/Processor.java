// Stand-in for the host platform's processor of a value: false stops the processing.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
