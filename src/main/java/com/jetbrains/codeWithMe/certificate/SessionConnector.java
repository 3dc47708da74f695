package com.jetbrains.codeWithMe.certificate;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

/** Checks a signature over data with the public key of a validated certificate. */
public class SessionConnector {
  private Signature signature;

  public void unlockSession(PublicKey key) throws GeneralSecurityException {
    // An "RSA" key gives "SHA256withRSA"; with no such algorithm, getInstance throws
    // NoSuchAlgorithmException.
    signature = Signature.getInstance("SHA256with" + key.getAlgorithm());
    signature.initVerify(key);
  }

  /**
   * Valid only after unlockSession; before it, signature is null.
   */
  public void update(byte[] data, int offset, int length) throws GeneralSecurityException {
    signature.update(data, offset, length);
  }

  public boolean verifyForHandle(byte[] signatureBytes) throws GeneralSecurityException {
    return signature.verify(signatureBytes);
  }
}
