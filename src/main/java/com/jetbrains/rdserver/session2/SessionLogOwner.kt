package com.jetbrains.rdserver.session2

/** The category of the session start-up log. */
class SessionLogOwner private constructor()
