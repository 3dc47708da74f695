package com.jetbrains.codeWithMe.license

/** The licence certificate chain check: 004's validator, made from the trusted root certificates. */
typealias CertificateChainVerifier = com.jetbrains.codeWithMe.certificate.CertPathValidator
