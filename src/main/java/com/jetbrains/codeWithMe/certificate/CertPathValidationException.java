package com.jetbrains.codeWithMe.certificate;

/** A licence certificate, its chain or its signature that does not check out. */
public class CertPathValidationException extends Exception {
  /**
   * Only a message is kept; no cause is ever chained.
   */
  public CertPathValidationException(String message) {
    super(message);
  }
}
