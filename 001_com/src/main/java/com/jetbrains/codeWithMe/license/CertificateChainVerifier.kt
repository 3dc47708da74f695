package com.jetbrains.codeWithMe.license

/** Verifies certificate chains against the given root certificates (their encoded bytes). */
class CertificateChainVerifier(val roots: List<ByteArray>)
