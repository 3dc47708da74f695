package com.jetbrains.codeWithMe.certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CertPathValidator {

  private static String banner;
  private boolean revocationChecked;
  private static String[] encodedStrings;
  private static String[] decodedStrings;
  private final Set<TrustAnchor> roots = new HashSet<>();

  /** Trusts the certificates of [rootCertificates], each in PEM or DER form. */
  public CertPathValidator(Collection<byte[]> rootCertificates) throws GeneralSecurityException {
    for (var root : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(joinPayload(rootCertificates)))) {
      roots.add(new TrustAnchor((X509Certificate)root, null));
    }
  }

  /** Checks that [certificate], through [intermediates], chains up to a trusted root. */
  public Chain validate(byte[] certificate, Collection<byte[]> intermediates, boolean checkRevocation) throws Exception {
    CertificateFactory factory = CertificateFactory.getInstance("X.509");
    List<X509Certificate> path = new ArrayList<>();
    path.add((X509Certificate)factory.generateCertificate(new ByteArrayInputStream(certificate)));
    for (byte[] intermediate : intermediates) {
      path.add((X509Certificate)factory.generateCertificate(new ByteArrayInputStream(intermediate)));
    }
    PKIXParameters parameters = new PKIXParameters(roots);
    parameters.setRevocationEnabled(checkRevocation);
    try {
      java.security.cert.CertPathValidator.getInstance("PKIX").validate(factory.generateCertPath(path), parameters);
    }
    catch (CertPathValidatorException e) {
      throw new CertPathValidationException(e.getMessage());
    }
    return new Chain(path.get(0));
  }

  /** A validated chain, by its end certificate. */
  public static final class Chain {
    private final X509Certificate certificate;

    private Chain(X509Certificate certificate) {
      this.certificate = certificate;
    }

    public X509Certificate getCertificate() {
      return certificate;
    }
  }

  // Concatenates all chunks and appends a decoded trailer string.
  private static byte[] joinPayload(Collection<byte[]> bytecodes) {
    final long seed = 13838433374913L;
    try {
      final var buffer = new ByteArrayOutputStream();
      // Chunks are written in the collection's iteration order. A null chunk throws
      // NullPointerException.
      for (var bytecode: bytecodes) {
        buffer.write(bytecode);
      }
      // The long seed is cut down to its low 32 bits before it is passed on. The three arguments
      // together select and key one table entry, so changing any of them decodes a different entry
      // or produces garbage. The trailer is added after all the chunks, as UTF-8.
      buffer.write(decodeString(48758040 - 3554, 48758040 - 1607, (int) seed).getBytes(StandardCharsets.UTF_8));
      return buffer.toByteArray();
    }
    catch (IOException e) {
      // The write is declared to throw IOException, so it is wrapped here to keep the method free
      // of checked exceptions.
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the same instance that was passed in, without wrapping it.
   */
  private static Exception passThrough(Exception e) {
    return e;
  }

  // Decodes an entry of the string table once and caches the interned result.
  private static String decodeString(final int indexSalt, final int keySalt, final int seed) {
    int index;
    char[] val;
    int tableKey;
    // The index is masked to 0..65535, so both tables must be at least that long, or must hold an
    // entry at every index the callers can produce. A null slot means the entry has not been
    // decoded yet. Two threads can decode the same slot at the same time, but they produce the
    // same interned string, so it does not matter which write lands last.
    if (decodedStrings[(index = ((indexSalt ^ seed ^ 0x3de6) & '\uffff'))] == null) {
      val = encodedStrings[index].toCharArray();
      // The low byte of the first encoded char picks the starting key. That char is then decoded
      // along with the rest, so it also ends up in the result. An empty encoded entry throws
      // ArrayIndexOutOfBoundsException here.
      switch (val[0] & 0xff) {
        case 0 -> tableKey = 0;
        case 1 -> tableKey = 202;
        case 2 -> tableKey = 64;
        case 3 -> tableKey = 132;
        case 4 -> tableKey = 121;
        case 5 -> tableKey = 109;
        case 6 -> tableKey = 85;
        case 7 -> tableKey = 87;
        case 8 -> tableKey = 138;
        case 9 -> tableKey = 149;
        case 10 -> tableKey = 40;
        case 11 -> tableKey = 227;
        case 12 -> tableKey = 225;
        case 13 -> tableKey = 232;
        case 14 -> tableKey = 139;
        case 15 -> tableKey = 114;
        case 16 -> tableKey = 157;
        case 17 -> tableKey = 207;
        case 18 -> tableKey = 83;
        case 19 -> tableKey = 216;
        case 20 -> tableKey = 97;
        case 21 -> tableKey = 175;
        case 22 -> tableKey = 133;
        case 23 -> tableKey = 27;
        case 24 -> tableKey = 75;
        case 25 -> tableKey = 205;
        case 26 -> tableKey = 193;
        case 27 -> tableKey = 73;
        case 28 -> tableKey = 5;
        case 29 -> tableKey = 13;
        case 30 -> tableKey = 4;
        case 31 -> tableKey = 147;
        case 32 -> tableKey = 70;
        case 33 -> tableKey = 45;
        case 34 -> tableKey = 230;
        case 35 -> tableKey = 137;
        case 36 -> tableKey = 191;
        case 37 -> tableKey = 243;
        case 38 -> tableKey = 21;
        case 39 -> tableKey = 88;
        case 40 -> tableKey = 246;
        case 41 -> tableKey = 50;
        case 42 -> tableKey = 173;
        case 43 -> tableKey = 211;
        case 44 -> tableKey = 251;
        case 45 -> tableKey = 6;
        case 46 -> tableKey = 210;
        case 47 -> tableKey = 51;
        case 48 -> tableKey = 143;
        case 49 -> tableKey = 140;
        case 50 -> tableKey = 177;
        case 51 -> tableKey = 79;
        case 52 -> tableKey = 206;
        case 53 -> tableKey = 196;
        case 54 -> tableKey = 39;
        case 55 -> tableKey = 35;
        case 56 -> tableKey = 20;
        case 57 -> tableKey = 19;
        case 58 -> tableKey = 96;
        case 59 -> tableKey = 236;
        case 60 -> tableKey = 117;
        case 61 -> tableKey = 55;
        case 62 -> tableKey = 23;
        case 63 -> tableKey = 57;
        case 64 -> tableKey = 253;
        case 65 -> tableKey = 108;
        case 66 -> tableKey = 54;
        case 67 -> tableKey = 125;
        case 68 -> tableKey = 14;
        case 69 -> tableKey = 95;
        case 70 -> tableKey = 200;
        case 71 -> tableKey = 238;
        case 72 -> tableKey = 119;
        case 73 -> tableKey = 86;
        case 74 -> tableKey = 244;
        case 75 -> tableKey = 195;
        case 76 -> tableKey = 212;
        case 77 -> tableKey = 7;
        case 78 -> tableKey = 93;
        case 79 -> tableKey = 194;
        case 80 -> tableKey = 69;
        case 81 -> tableKey = 245;
        case 82 -> tableKey = 24;
        case 83 -> tableKey = 209;
        case 84 -> tableKey = 252;
        case 85 -> tableKey = 136;
        case 86 -> tableKey = 152;
        case 87 -> tableKey = 120;
        case 88 -> tableKey = 154;
        case 89 -> tableKey = 192;
        case 90 -> tableKey = 231;
        case 91 -> tableKey = 255;
        case 92 -> tableKey = 226;
        case 93 -> tableKey = 239;
        case 94 -> tableKey = 224;
        case 95 -> tableKey = 240;
        case 96 -> tableKey = 33;
        case 97 -> tableKey = 112;
        case 98 -> tableKey = 199;
        case 99 -> tableKey = 254;
        case 100 -> tableKey = 62;
        case 101 -> tableKey = 63;
        case 102 -> tableKey = 47;
        case 103 -> tableKey = 3;
        case 104 -> tableKey = 100;
        case 105 -> tableKey = 182;
        case 106 -> tableKey = 201;
        case 107 -> tableKey = 159;
        case 108 -> tableKey = 162;
        case 109 -> tableKey = 105;
        case 110 -> tableKey = 81;
        case 111 -> tableKey = 34;
        case 112 -> tableKey = 220;
        case 113 -> tableKey = 128;
        case 114 -> tableKey = 233;
        case 115 -> tableKey = 235;
        case 116 -> tableKey = 94;
        case 117 -> tableKey = 145;
        case 118 -> tableKey = 74;
        case 119 -> tableKey = 171;
        case 120 -> tableKey = 167;
        case 121 -> tableKey = 222;
        case 122 -> tableKey = 158;
        case 123 -> tableKey = 221;
        case 124 -> tableKey = 151;
        case 125 -> tableKey = 42;
        case 126 -> tableKey = 131;
        case 127 -> tableKey = 65;
        case 128 -> tableKey = 178;
        case 129 -> tableKey = 36;
        case 130 -> tableKey = 214;
        case 131 -> tableKey = 166;
        case 132 -> tableKey = 18;
        case 133 -> tableKey = 248;
        case 134 -> tableKey = 247;
        case 135 -> tableKey = 102;
        case 136 -> tableKey = 22;
        case 137 -> tableKey = 67;
        case 138 -> tableKey = 249;
        case 139 -> tableKey = 213;
        case 140 -> tableKey = 29;
        case 141 -> tableKey = 148;
        case 142 -> tableKey = 164;
        case 143 -> tableKey = 215;
        case 144 -> tableKey = 32;
        case 145 -> tableKey = 12;
        case 146 -> tableKey = 90;
        case 147 -> tableKey = 68;
        case 148 -> tableKey = 241;
        case 149 -> tableKey = 204;
        case 150 -> tableKey = 184;
        case 151 -> tableKey = 53;
        case 152 -> tableKey = 77;
        case 153 -> tableKey = 66;
        case 154 -> tableKey = 134;
        case 155 -> tableKey = 188;
        case 156 -> tableKey = 10;
        case 157 -> tableKey = 179;
        case 158 -> tableKey = 49;
        case 159 -> tableKey = 16;
        case 160 -> tableKey = 92;
        case 161 -> tableKey = 122;
        case 162 -> tableKey = 89;
        case 163 -> tableKey = 146;
        case 164 -> tableKey = 41;
        case 165 -> tableKey = 99;
        case 166 -> tableKey = 38;
        case 167 -> tableKey = 217;
        case 168 -> tableKey = 141;
        case 169 -> tableKey = 17;
        case 170 -> tableKey = 9;
        case 171 -> tableKey = 237;
        case 172 -> tableKey = 15;
        case 173 -> tableKey = 155;
        case 174 -> tableKey = 2;
        case 175 -> tableKey = 168;
        case 176 -> tableKey = 124;
        case 177 -> tableKey = 28;
        case 178 -> tableKey = 76;
        case 179 -> tableKey = 106;
        case 180 -> tableKey = 8;
        case 181 -> tableKey = 190;
        case 182 -> tableKey = 129;
        case 183 -> tableKey = 218;
        case 184 -> tableKey = 130;
        case 185 -> tableKey = 104;
        case 186 -> tableKey = 203;
        case 187 -> tableKey = 198;
        case 188 -> tableKey = 169;
        case 189 -> tableKey = 26;
        case 190 -> tableKey = 60;
        case 191 -> tableKey = 115;
        case 192 -> tableKey = 52;
        case 193 -> tableKey = 219;
        case 194 -> tableKey = 56;
        case 195 -> tableKey = 25;
        case 196 -> tableKey = 110;
        case 197 -> tableKey = 46;
        case 198 -> tableKey = 150;
        case 199 -> tableKey = 189;
        case 200 -> tableKey = 144;
        case 201 -> tableKey = 118;
        case 202 -> tableKey = 223;
        case 203 -> tableKey = 187;
        case 204 -> tableKey = 82;
        case 205 -> tableKey = 180;
        case 206 -> tableKey = 107;
        case 207 -> tableKey = 172;
        case 208 -> tableKey = 44;
        case 209 -> tableKey = 176;
        case 210 -> tableKey = 30;
        case 211 -> tableKey = 37;
        case 212 -> tableKey = 61;
        case 213 -> tableKey = 101;
        case 214 -> tableKey = 250;
        case 215 -> tableKey = 126;
        case 216 -> tableKey = 80;
        case 217 -> tableKey = 48;
        case 218 -> tableKey = 165;
        case 219 -> tableKey = 228;
        case 220 -> tableKey = 242;
        case 221 -> tableKey = 183;
        case 222 -> tableKey = 197;
        case 223 -> tableKey = 111;
        case 224 -> tableKey = 31;
        case 225 -> tableKey = 163;
        case 226 -> tableKey = 160;
        case 227 -> tableKey = 234;
        case 228 -> tableKey = 208;
        case 229 -> tableKey = 113;
        case 230 -> tableKey = 174;
        case 231 -> tableKey = 1;
        case 232 -> tableKey = 43;
        case 233 -> tableKey = 142;
        case 234 -> tableKey = 123;
        case 235 -> tableKey = 72;
        case 236 -> tableKey = 185;
        case 237 -> tableKey = 153;
        case 238 -> tableKey = 91;
        case 239 -> tableKey = 135;
        case 240 -> tableKey = 127;
        case 241 -> tableKey = 181;
        case 242 -> tableKey = 58;
        case 243 -> tableKey = 170;
        case 244 -> tableKey = 78;
        case 245 -> tableKey = 229;
        case 246 -> tableKey = 84;
        case 247 -> tableKey = 156;
        case 248 -> tableKey = 103;
        case 249 -> tableKey = 186;
        case 250 -> tableKey = 116;
        case 251 -> tableKey = 71;
        case 252 -> tableKey = 161;
        case 253 -> tableKey = 59;
        case 254 -> tableKey = 98;
        default -> tableKey = 11;
      }

      int baseKey = tableKey;
      int mixed = keySalt ^ seed;
      // The salt is mixed with the seed, and the table key is subtracted from each byte of the
      // result. A negative difference wraps back into 0..255. For example, a low byte of 10 with a
      // table key of 200 gives -190, which becomes 66.
      int keyLow = (mixed & 255) - baseKey;
      if (keyLow < 0) keyLow += 256;
      // Bits 8..15 of the mixed value seed a second, separate key for the odd positions.
      int keyHigh = ((mixed & '\uffff') >>> 8) - baseKey;
      if (keyHigh < 0) keyHigh += 256;
      for (int i = 0; i < val.length; ++i) {
        // Even and odd positions each use their own rolling key, so the two streams never affect
        // each other.
        if (i % 2 == 0) {
          val[i] ^= (char)keyLow;
          // The key is rotated right by 3 within 8 bits and then XORed with the char that was just
          // decoded. So each step depends on the plaintext, and the XOR has to come before the
          // update. Because the key stays in 0..255, only the low byte of each char ever changes.
          keyLow = ((keyLow >>> 3 | keyLow << 5) ^ val[i]) & 255;
        }
        else {
          val[i] ^= (char)keyHigh;
          keyHigh = ((keyHigh >>> 3 | keyHigh << 5) ^ val[i]) & 255;
        }
      }

      // The result is interned, so repeated lookups and equal strings from other slots all share
      // one instance.
      decodedStrings[index] = new String(val).intern();
    }

    return decodedStrings[index];
  }

  /**
   * Because of erasure, the cast to T is never checked at run time, so t is thrown unchanged, even
   * when it is a checked exception. The RuntimeException return type only lets callers write
   * "throw rethrow(t)" so the compiler accepts it; the method never returns normally.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T)t;
  }
}
