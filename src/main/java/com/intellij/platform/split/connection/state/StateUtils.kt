/*
 * Declares a class that only its own code can construct, because its one constructor is private.
 */
package com.intellij.platform.split.connection.state

class StateUtils private constructor()
