// Stand-in for the host platform's "select in" targets.
package com.intellij.ide

interface SelectInTarget
