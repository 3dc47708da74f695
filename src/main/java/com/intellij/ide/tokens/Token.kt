package com.intellij.ide.tokens

/**
 * A token the user entered.
 */
class Token
