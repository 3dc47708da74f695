package app.layout.force;

import java.util.Random;

/**
 * What a layout step runs on: the network, the options, executors, the quality measure and the
 * random source.
 */
class LayoutContext {
  private final LayoutNetwork network;
  private final Options options;
  private final Random random;
  private final QualityMeasure qualityMeasure;
  /**
   * Both executors exist for every context, whatever the parallel option says.
   */
  private final StepExecutor serial = new StepExecutor(false);
  private final StepExecutor parallel = new StepExecutor(true);

  LayoutContext(LayoutNetwork network, boolean parallel, Random random) {
    this.network = network;
    // The options hold only the parallel flag given here.
    this.options = new Options(parallel);
    this.random = random;
    // The quality measure is bound to the network given here, for the context's whole life.
    this.qualityMeasure = new QualityMeasure(network);
  }

  LayoutNetwork getNetwork() {
    return network;
  }

  Options getOptions() {
    return options;
  }

  StepExecutor getSerialExecutor() {
    return serial;
  }

  StepExecutor getParallelExecutor() {
    return parallel;
  }

  QualityMeasure getQualityMeasure() {
    return qualityMeasure;
  }

  Random getRandom() {
    return random;
  }

  /** The options of a layout run. */
  static final class Options {
    private final boolean parallel;

    Options(boolean parallel) {
      this.parallel = parallel;
    }

    boolean isParallel() {
      return parallel;
    }
  }
}
