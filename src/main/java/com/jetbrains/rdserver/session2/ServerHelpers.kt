/*
 * Declares an empty class that no code outside it can instantiate.
 */
package com.jetbrains.rdserver.session2

class ServerHelpers private constructor()
