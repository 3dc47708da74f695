package app.layout.force;

/**
 * Callback processor for executed stages.
 */
public interface StepCallback {

  /**
   * Process an executed stage.
   * @param step the (executed) stage to process.
   */
  void accept(LayoutStage step);

}
