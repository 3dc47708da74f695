// Stand-in for the host platform's application: the running IDE process with its services and message bus.
package com.intellij.openapi.application;

import com.intellij.util.messages.MessageBus;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

public interface Application {
  boolean isHeadlessEnvironment();

  MessageBus getMessageBus();

  boolean isDisposed();

  <T> T getService(Class<T> serviceClass);

  /** Ends the application; {@code exitConfirmed} skips the confirmation, {@code restart} asks for a new process. */
  void exit(boolean force, boolean exitConfirmed, boolean restart);

  /** Runs the runnable later on the UI thread. */
  default void invokeLater(Runnable runnable) {
    // Runs on the next event-queue turn even under a modal dialog, unlike the platform, which
    // waits by modality state.
    EventQueue.invokeLater(runnable);
  }

  /** Runs the runnable on the UI thread and waits for it. */
  default void invokeAndWait(Runnable runnable) {
    if (EventQueue.isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      EventQueue.invokeAndWait(runnable);
    }
    catch (InterruptedException | InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }
}
