// Stand-in for the host platform's non-blocking read actions: a computation under the model's read lock on a
// background executor, dropped once it expires, whose result may be handed to the UI thread.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project
import java.awt.EventQueue
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.function.Consumer

class NonBlockingReadAction<T> internal constructor(private val task: Callable<T>) {
  private val expirations = ArrayList<() -> Boolean>()
  private var finish: Pair<ModalityState, Consumer<in T>>? = null

  private val expired: Boolean get() = expirations.any { it() }

  fun expireWhen(condition: () -> Boolean): NonBlockingReadAction<T> = apply { expirations.add(condition) }

  /**
   * Here this only makes the action expire with the project; the platform also waits for document
   * commits.
   */
  fun withDocumentsCommitted(project: Project): NonBlockingReadAction<T> = apply { expirations.add { project.isDisposed } }

  fun finishOnUiThread(modality: ModalityState, consumer: Consumer<in T>): NonBlockingReadAction<T> = apply { finish = modality to consumer }

  fun submit(executor: Executor): CompletableFuture<T> {
    val result = CompletableFuture<T>()
    executor.execute {
      if (expired) return@execute result.cancel(false).let {}
      val value = try {
        writeIntentReadAction { task.call() }
      }
      catch (e: Throwable) {
        result.completeExceptionally(e)
        return@execute
      }
      val finish = finish ?: return@execute result.complete(value).let {}
      EventQueue.invokeLater {
        if (expired) result.cancel(false)
        else {
          finish.second.accept(value)
          result.complete(value)
        }
      }
    }
    return result
  }
}

object ReadAction {
  @JvmStatic
  fun <T> nonBlocking(task: Callable<T>): NonBlockingReadAction<T> = NonBlockingReadAction(task)

  @JvmStatic
  fun nonBlocking(task: Runnable): NonBlockingReadAction<Void?> = NonBlockingReadAction { task.run(); null }
}
