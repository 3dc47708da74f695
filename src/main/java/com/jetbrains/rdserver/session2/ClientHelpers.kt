/*
 * Declares a memberless class whose private constructor blocks construction from outside it.
 */
package com.jetbrains.rdserver.session2

class ClientHelpers private constructor()
