package com.jetbrains.codeWithMe.license

/** A licence key: the key text after its prefix. */
class LicenseKey(val body: String)
