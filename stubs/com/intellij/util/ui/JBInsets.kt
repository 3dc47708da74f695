// Stand-in for the host platform's insets given in scaled pixels.
package com.intellij.util.ui

import java.awt.Insets

/**
 * Not scaled, unlike the platform's JBInsets, which scales each value.
 */
class JBInsets(top: Int, left: Int, bottom: Int, right: Int) : Insets(top, left, bottom, right)
