// Stand-in for the host platform's licensing facade: there is no licence here, so it has none to give.
package com.intellij.ui

class LicensingFacade private constructor()
