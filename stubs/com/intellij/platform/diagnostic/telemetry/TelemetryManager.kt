// Stand-in for the host platform's telemetry: tracers of the OpenTelemetry API (no-op unless an SDK is installed).
package com.intellij.platform.diagnostic.telemetry

import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.trace.Tracer

class Scope(val name: String)

object TelemetryManager {
  @JvmStatic
  fun getTracer(scope: Scope): Tracer = GlobalOpenTelemetry.getTracer(scope.name)
}
