package app.layout.force;

import java.util.List;

/**
 * Runs the tasks of a layout step, one after another or in parallel.
 */
class StepExecutor {
  private final boolean parallel;

  StepExecutor(boolean parallel) {
    this.parallel = parallel;
  }

  /**
   * Parallel mode runs the tasks on several threads in no set order; otherwise they run in list
   * order.
   */
  void execute(List tasks) {
    if (parallel) {
      ((List<Runnable>) tasks).parallelStream().forEach(Runnable::run);
    } else {
      for (Object task : tasks) {
        ((Runnable) task).run();
      }
    }
  }
}
