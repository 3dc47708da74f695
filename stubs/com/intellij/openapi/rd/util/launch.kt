// Stand-in for the host platform's lifetime-bound coroutine helpers.
package com.intellij.openapi.rd.util

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun Lifetime.launchOnUi(block: suspend CoroutineScope.() -> Unit): Job =
  coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement(), block = block)

fun Lifetime.launchBackground(block: suspend CoroutineScope.() -> Unit): Job =
  coroutineScope.launch(Dispatchers.Default, block = block)

fun Lifetime.launchNonUrgentBackground(block: suspend CoroutineScope.() -> Unit): Job =
  coroutineScope.launch(Dispatchers.Default, block = block)

fun CoroutineScope.launchChildOnUi(block: suspend CoroutineScope.() -> Unit): Job =
  launch(Dispatchers.EDT + ModalityState.any().asContextElement(), block = block)
fun CoroutineScope.launchChildBackground(block: suspend CoroutineScope.() -> Unit): Job =
  launch(Dispatchers.Default, block = block)
