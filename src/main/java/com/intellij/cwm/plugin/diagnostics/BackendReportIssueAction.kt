package com.intellij.cwm.plugin.diagnostics

import com.intellij.openapi.diagnostic.logger

@Suppress("SpellCheckingInspection")
private val YT_URL_TEMPLATE = "kK6dr7q4rrSUrIn/TV1uTV6eWlZbTZStmpiHuoKZo6mjqk9Ejaw="

private val logger = logger<BackendReportIssueAction>()

/** Reports an issue of the backend; [YT_URL_TEMPLATE] is its (hidden) report address. */
class BackendReportIssueAction
