package com.intellij.ide.tokens

/**
 * The dialog where the user enters a token.
 */
internal class TokenDialog
