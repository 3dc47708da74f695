/*
 * Declares a class whose private constructor stops any code outside it from creating instances.
 */
package com.intellij.platform.split.connection.coroutines

class NoInstances private constructor()
