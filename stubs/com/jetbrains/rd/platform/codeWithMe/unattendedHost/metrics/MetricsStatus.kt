// Stand-in for the rd platform's status of a shown metric.
package com.jetbrains.rd.platform.codeWithMe.unattendedHost.metrics

enum class MetricsStatus { NORMAL, WARNING, DANGER }
