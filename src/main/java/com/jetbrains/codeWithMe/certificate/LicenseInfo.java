package com.jetbrains.codeWithMe.certificate;

import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseInfo {
  private static final String EMPTY = "";

  public LicenseInfo(String cert) throws Exception {
    this(cert, false);
  }

  public LicenseInfo(String cert, boolean isTest) throws Exception {
    this.source = cert;
    String[] parts = cert.split("");
    if (parts.length != 4) throw new CertPathValidationException(decodeString(295824990 + (char) -1360, -295956060 - -(char) -1023, (int) 91766567139030L));
    JsonElement element = Json.Default.parseToJsonElement(readCertificate(parts[1], parts[2], parts[3], isTest));
    if (!(element instanceof JsonObject)) throw new CertPathValidationException(decodeString(295824990 + (char) -1359, 295824990 + (char) -14651, (int) 91766567139030L));
    json = (JsonObject) element;
    if (!parts[0].equals(getName())) throw new CertPathValidationException(decodeString(295824990 + (char) -1362, 295824990 + (char) -24090, (int) 91766567139030L));
  }

  public static LicenseInfo find(String certs, Iterable<String> productCodes) {
    try {
      if (certs != null) {
        HashSet<String> codes = new HashSet<>();
        for (String code : productCodes) codes.add(code);
        if (!codes.isEmpty()) {
          LicenseInfo certificate = new LicenseInfo(certs);

          for(String code : certificate.getFeatures()) {
            if (codes.contains(code)) return certificate;
          }
        }
      }
    } catch (Exception ignored) {
    }

    return null;
  }

  private static final CertPathValidator VALIDATOR;
  private static final CertPathValidator FALLBACK_VALIDATOR;
  private final String source;
  private final Map<String, JsonElement> json;

  private static final Function<Map<String, JsonElement>, String> nameFn;
  private static final Function<Map<String, JsonElement>, String> emailFn;
  private static final Function<Map<String, JsonElement>, String> serialFn;
  private static final Function<Map<String, JsonElement>, String> issuerFn;
  private static final Function<Map<String, JsonElement>, String> subjectFn;
  private static final Function<Map<String, JsonElement>, Boolean> activeFn;
  private static final Function<Map<String, JsonElement>, String> ownerFn;
  private static final Function<Map<String, JsonElement>, String> licenseTypeFn;
  private static final Function<Map<String, JsonElement>, Integer> seatsFn;
  private static final Function<Map<String, JsonElement>, Boolean> revokedFn;
  private static final Function<Map<String, JsonElement>, Iterable<Map<String, JsonElement>>> featuresFn;
  private static final Function<Map<String, JsonElement>, String> regionFn;
  private static final Function<Map<String, JsonElement>, LocalDate> startDateFn;
  private static final Function<Map<String, JsonElement>, LocalDate> endDateFn;
  private static final Function<Map<String, JsonElement>, Boolean> flagFn;
  private static final Function<Map<String, JsonElement>, Map<String, JsonElement>> detailsFn;
  private static final Function<Map<String, JsonElement>, String> versionFn;
  private static final Function<Map<String, JsonElement>, String> organizationFn;
  private static final Function<Map<String, JsonElement>, String> contactFn;

  public String getSource() {
    return this.source;
  }

  @Nullable
  public String getName() {
    return (String)nameFn.apply(this.json);
  }

  @Nullable
  public String getEmail() {
    return (String)emailFn.apply(this.json);
  }

  @Nullable
  public String getSerial() {
    return (String)serialFn.apply(this.json);
  }

  @Nullable
  public String getOwner() {
    return (String)ownerFn.apply(this.json);
  }

  @Nullable
  public String getSubject() {
    return (String)subjectFn.apply(this.json);
  }

  public boolean isActive() {
    return Boolean.TRUE.equals(activeFn.apply(this.json));
  }

  public boolean isRevoked() {
    return Boolean.TRUE.equals(revokedFn.apply(this.json));
  }

  @Nullable
  public String getOrganization() {
    return (String)organizationFn.apply(this.json);
  }

  @Nullable
  public String getLicenseType() {
    return (String)licenseTypeFn.apply(this.json);
  }

  public int getSeats() {
    Integer seats = (Integer)seatsFn.apply(this.json);
    return seats == null ? 0 : seats;
  }

  @NotNull
  public Iterable<String> getFeatures() {
    return StreamSupport.stream(featuresFn.apply(this.json).spliterator(), false).map(nameFn).filter(Objects::nonNull).collect(Collectors.toList());
  }

  @Nullable
  public LocalDate getDate(String name) {
    return (LocalDate)this.startDateFn.apply(this.findEntry(name));
  }

  @Nullable
  public LocalDate findDate(String name) {
    return (LocalDate)this.endDateFn.apply(this.findEntry(name));
  }

  public boolean isEnabled(String name) {
    return Boolean.TRUE.equals(this.flagFn.apply(this.findEntry(name)));
  }

  public boolean isExpired(String featureCode) {
    Map<String, JsonElement> feature = this.findEntry(featureCode);
    if (feature.isEmpty()) return true;

    LocalDate end = (LocalDate)this.startDateFn.apply(feature);
    if (end == null) return false;

    LocalDate now = LocalDate.now();
    if (end.isBefore(now)) {
      int gracePeriod = this.getSeats();
      LocalDate exp = end.plusDays(1 + gracePeriod);

      return exp.isBefore(now);
    } 
    return false;
  }

  public int getIntValue(String field) {
    try {
      String maybeInt = getValueFor(field, decodeString(-1412148180 - 9459, 1412148180 + 13109, (int) 44670542688482L));
      if (maybeInt == null) return -1;
      return Integer.parseInt(maybeInt);
    } catch (NumberFormatException ignored) {
      return -1;
    }
  }

  @Nullable
  public Boolean getBooleanValue(String field) {
    String maybeBool = (String)versionFn.apply(detailsFn.apply(this.findEntry(field)));
    if (maybeBool == null) return null;
    return Boolean.parseBoolean(maybeBool);
  }

  @Nullable
  public String getStringValue(String field) {
    String fieldValue = (String)versionFn.apply(detailsFn.apply(this.findEntry(field)));
    return fieldValue;
  }

  @Nullable
  public String getValueFor(String featureCode, String fieldName) {
    Function<Map<String, JsonElement>, String> fn;
    if (decodeString(1022346000 - (char) -17759, 1022346000 - (char) -20099, (int) 40627117954995L).equals(fieldName)) fn = versionFn;
    else fn = LicenseInfo.stringField(fieldName);

    Function<Map<String, JsonElement>, String> valueFn = fn;
    return (String)valueFn.apply(detailsFn.apply(this.findEntry(featureCode)));
  }

  @NotNull
  private Map<String, JsonElement> findEntry(String featureCode) {
    for (Map<String, JsonElement> feature : (Iterable<Map<String, JsonElement>>)featuresFn.apply(this.json)) {
      if (featureCode.equals(nameFn.apply(feature))) return feature;
    }

    return Collections.emptyMap();
  }

  private static String readCertificate(String sign, String subject, String body, boolean isTest) throws Exception {
    SessionConnector ctxBuilder = new SessionConnector();
    ctxBuilder.unlockSession(((CertPathValidator)(isTest ? FALLBACK_VALIDATOR : VALIDATOR)).validate(Base64.getMimeDecoder().decode(body), Collections.emptySet(), false).getCertificate().getPublicKey());

    byte[] payload = Base64.getMimeDecoder().decode(sign);
    ctxBuilder.update(payload, 0, payload.length);
    if (ctxBuilder.verifyForHandle(Base64.getMimeDecoder().decode(subject))) return new String(payload, StandardCharsets.UTF_8);
    throw new CertPathValidationException(decodeString(-935708730 - -16796, -935708730 - 13271, (int) 126155138688703L));
  }

  private static Exception passThrough(Exception e) {
    return e;
  }

  private static final String[] decodedStrings;
  private static final String[] encodedStrings;

  private static Function<Map<String, JsonElement>, Integer> intField(final String name) {
    return LicenseInfo.keyAccessor(name, (el) -> {
      if (!(el instanceof JsonPrimitive)) {
        return null;
      } else {
        JsonPrimitive p = (JsonPrimitive)el;
        if (p.isString()) {
          return null;
        } else {
          try {
            return Integer.parseInt(p.getContent());
          } catch (NumberFormatException ignored) {
            return null;
          }
        }
      }
    });
  }

  private static Function<Map<String, JsonElement>, String> stringField(final String name) {
    return LicenseInfo.keyAccessor(name, (el) -> {
      if (el instanceof JsonPrimitive) {
        JsonPrimitive p = (JsonPrimitive)el;
        return p.isString() ? p.getContent() : null;
      } else {
        return null;
      }
    });
  }

  private static Function<Map<String, JsonElement>, Boolean> booleanField(final String name) {
    return LicenseInfo.keyAccessor(name, (el) -> {
      if (!(el instanceof JsonPrimitive)) {
        return null;
      } else {
        JsonPrimitive p = (JsonPrimitive)el;
        return p.isString() ? null : Boolean.parseBoolean(p.getContent());
      }
    });
  }

  private static Function<Map<String, JsonElement>, LocalDate> dateField(final String name) {
    return LicenseInfo.keyAccessor(name, (el) -> {
      return el instanceof JsonPrimitive && ((JsonPrimitive)el).isString() ? parseIsoDate(((JsonPrimitive)el).getContent()) : null;
    });
  }

  @Nullable
  public static LocalDate parseIsoDate(@NotNull String content) {
    try {
      return LocalDate.parse(content);
    } catch (DateTimeParseException ignored) {
      return null;
    }
  }

  private static Function<Map<String, JsonElement>, Iterable<Map<String, JsonElement>>> listField(final String name) {
    return LicenseInfo.<Iterable<Map<String, JsonElement>>>keyAccessor(name, (el) -> {
      return el instanceof JsonArray ? ((JsonArray)el).stream().<Map<String, JsonElement>>map((e) -> {
        return e instanceof JsonObject ? (JsonObject)e : null;
      }).filter(Objects::nonNull).collect(Collectors.toList()) : Collections.emptyList();
    });
  }

  private static <T> Function<Map<String, JsonElement>, T> keyAccessor(final String fieldName, final Function<JsonElement, T> getter) {
    return (data) -> {
      return (T)getter.apply(data.get(fieldName));
    };
  }

    // Decrypts an entry of the string table on first use and caches it
    private static
    String decodeString(final int startIdx, final int endIdx,
                        final int secretKey) {
      final int cacheIdx =
          (startIdx ^ secretKey ^ 0x1FD8) & 0xFFFF;
      if (encodedStrings[cacheIdx] == null) {
        final char[] strChars =
            decodedStrings[cacheIdx].toCharArray();
        int rnd0;

        switch (strChars[0] & 0xFF) {
          case 0:
            rnd0 = 188;
            break;
          case 1:
            rnd0 = 65;
            break;
          case 2:
            rnd0 = 183;
            break;
          case 3:
            rnd0 = 226;
            break;
          case 4:
            rnd0 = 120;
            break;
          case 5:
            rnd0 = 93;
            break;
          case 6:
            rnd0 = 94;
            break;
          case 7:
            rnd0 = 215;
            break;
          case 8:
            rnd0 = 60;
            break;
          case 9:
            rnd0 = 74;
            break;
          case 10:
            rnd0 = 3;
            break;
          case 11:
            rnd0 = 203;
            break;
          case 12:
            rnd0 = 227;
            break;
          case 13:
            rnd0 = 237;
            break;
          case 14:
            rnd0 = 0;
            break;
          case 15:
            rnd0 = 166;
            break;
          case 16:
            rnd0 = 249;
            break;
          case 17:
            rnd0 = 186;
            break;
          case 18:
            rnd0 = 171;
            break;
          case 19:
            rnd0 = 117;
            break;
          case 20:
            rnd0 = 174;
            break;
          case 21:
            rnd0 = 212;
            break;
          case 22:
            rnd0 = 57;
            break;
          case 23:
            rnd0 = 116;
            break;
          case 24:
            rnd0 = 230;
            break;
          case 25:
            rnd0 = 98;
            break;
          case 26:
            rnd0 = 160;
            break;
          case 27:
            rnd0 = 25;
            break;
          case 28:
            rnd0 = 67;
            break;
          case 29:
            rnd0 = 181;
            break;
          case 30:
            rnd0 = 11;
            break;
          case 31:
            rnd0 = 101;
            break;
          case 32:
            rnd0 = 152;
            break;
          case 33:
            rnd0 = 58;
            break;
          case 34:
            rnd0 = 161;
            break;
          case 35:
            rnd0 = 108;
            break;
          case 36:
            rnd0 = 125;
            break;
          case 37:
            rnd0 = 236;
            break;
          case 38:
            rnd0 = 159;
            break;
          case 39:
            rnd0 = 221;
            break;
          case 40:
            rnd0 = 225;
            break;
          case 41:
            rnd0 = 238;
            break;
          case 42:
            rnd0 = 157;
            break;
          case 43:
            rnd0 = 59;
            break;
          case 44:
            rnd0 = 151;
            break;
          case 45:
            rnd0 = 24;
            break;
          case 46:
            rnd0 = 15;
            break;
          case 47:
            rnd0 = 18;
            break;
          case 48:
            rnd0 = 252;
            break;
          case 49:
            rnd0 = 130;
            break;
          case 50:
            rnd0 = 90;
            break;
          case 51:
            rnd0 = 112;
            break;
          case 52:
            rnd0 = 49;
            break;
          case 53:
            rnd0 = 150;
            break;
          case 54:
            rnd0 = 197;
            break;
          case 55:
            rnd0 = 184;
            break;
          case 56:
            rnd0 = 104;
            break;
          case 57:
            rnd0 = 219;
            break;
          case 58:
            rnd0 = 106;
            break;
          case 59:
            rnd0 = 146;
            break;
          case 60:
            rnd0 = 127;
            break;
          case 61:
            rnd0 = 20;
            break;
          case 62:
            rnd0 = 217;
            break;
          case 63:
            rnd0 = 164;
            break;
          case 64:
            rnd0 = 143;
            break;
          case 65:
            rnd0 = 51;
            break;
          case 66:
            rnd0 = 180;
            break;
          case 67:
            rnd0 = 37;
            break;
          case 68:
            rnd0 = 228;
            break;
          case 69:
            rnd0 = 36;
            break;
          case 70:
            rnd0 = 124;
            break;
          case 71:
            rnd0 = 40;
            break;
          case 72:
            rnd0 = 199;
            break;
          case 73:
            rnd0 = 4;
            break;
          case 74:
            rnd0 = 207;
            break;
          case 75:
            rnd0 = 139;
            break;
          case 76:
            rnd0 = 141;
            break;
          case 77:
            rnd0 = 231;
            break;
          case 78:
            rnd0 = 126;
            break;
          case 79:
            rnd0 = 122;
            break;
          case 80:
            rnd0 = 138;
            break;
          case 81:
            rnd0 = 128;
            break;
          case 82:
            rnd0 = 110;
            break;
          case 83:
            rnd0 = 56;
            break;
          case 84:
            rnd0 = 23;
            break;
          case 85:
            rnd0 = 28;
            break;
          case 86:
            rnd0 = 38;
            break;
          case 87:
            rnd0 = 79;
            break;
          case 88:
            rnd0 = 196;
            break;
          case 89:
            rnd0 = 148;
            break;
          case 90:
            rnd0 = 190;
            break;
          case 91:
            rnd0 = 253;
            break;
          case 92:
            rnd0 = 172;
            break;
          case 93:
            rnd0 = 165;
            break;
          case 94:
            rnd0 = 7;
            break;
          case 95:
            rnd0 = 182;
            break;
          case 96:
            rnd0 = 29;
            break;
          case 97:
            rnd0 = 96;
            break;
          case 98:
            rnd0 = 179;
            break;
          case 99:
            rnd0 = 244;
            break;
          case 100:
            rnd0 = 189;
            break;
          case 101:
            rnd0 = 32;
            break;
          case 102:
            rnd0 = 132;
            break;
          case 103:
            rnd0 = 2;
            break;
          case 104:
            rnd0 = 109;
            break;
          case 105:
            rnd0 = 76;
            break;
          case 106:
            rnd0 = 213;
            break;
          case 107:
            rnd0 = 133;
            break;
          case 108:
            rnd0 = 22;
            break;
          case 109:
            rnd0 = 250;
            break;
          case 110:
            rnd0 = 243;
            break;
          case 111:
            rnd0 = 135;
            break;
          case 112:
            rnd0 = 140;
            break;
          case 113:
            rnd0 = 111;
            break;
          case 114:
            rnd0 = 66;
            break;
          case 115:
            rnd0 = 224;
            break;
          case 116:
            rnd0 = 33;
            break;
          case 117:
            rnd0 = 31;
            break;
          case 118:
            rnd0 = 144;
            break;
          case 119:
            rnd0 = 247;
            break;
          case 120:
            rnd0 = 136;
            break;
          case 121:
            rnd0 = 154;
            break;
          case 122:
            rnd0 = 200;
            break;
          case 123:
            rnd0 = 46;
            break;
          case 124:
            rnd0 = 48;
            break;
          case 125:
            rnd0 = 82;
            break;
          case 126:
            rnd0 = 91;
            break;
          case 127:
            rnd0 = 241;
            break;
          case 128:
            rnd0 = 158;
            break;
          case 129:
            rnd0 = 54;
            break;
          case 130:
            rnd0 = 118;
            break;
          case 131:
            rnd0 = 137;
            break;
          case 132:
            rnd0 = 62;
            break;
          case 133:
            rnd0 = 234;
            break;
          case 134:
            rnd0 = 240;
            break;
          case 135:
            rnd0 = 169;
            break;
          case 136:
            rnd0 = 239;
            break;
          case 137:
            rnd0 = 105;
            break;
          case 138:
            rnd0 = 5;
            break;
          case 139:
            rnd0 = 71;
            break;
          case 140:
            rnd0 = 84;
            break;
          case 141:
            rnd0 = 170;
            break;
          case 142:
            rnd0 = 147;
            break;
          case 143:
            rnd0 = 205;
            break;
          case 144:
            rnd0 = 229;
            break;
          case 145:
            rnd0 = 34;
            break;
          case 146:
            rnd0 = 121;
            break;
          case 147:
            rnd0 = 47;
            break;
          case 148:
            rnd0 = 123;
            break;
          case 149:
            rnd0 = 39;
            break;
          case 150:
            rnd0 = 86;
            break;
          case 151:
            rnd0 = 87;
            break;
          case 152:
            rnd0 = 206;
            break;
          case 153:
            rnd0 = 204;
            break;
          case 154:
            rnd0 = 78;
            break;
          case 155:
            rnd0 = 192;
            break;
          case 156:
            rnd0 = 19;
            break;
          case 157:
            rnd0 = 85;
            break;
          case 158:
            rnd0 = 255;
            break;
          case 159:
            rnd0 = 251;
            break;
          case 160:
            rnd0 = 97;
            break;
          case 161:
            rnd0 = 113;
            break;
          case 162:
            rnd0 = 73;
            break;
          case 163:
            rnd0 = 233;
            break;
          case 164:
            rnd0 = 131;
            break;
          case 165:
            rnd0 = 102;
            break;
          case 166:
            rnd0 = 13;
            break;
          case 167:
            rnd0 = 162;
            break;
          case 168:
            rnd0 = 155;
            break;
          case 169:
            rnd0 = 70;
            break;
          case 170:
            rnd0 = 156;
            break;
          case 171:
            rnd0 = 68;
            break;
          case 172:
            rnd0 = 44;
            break;
          case 173:
            rnd0 = 167;
            break;
          case 174:
            rnd0 = 89;
            break;
          case 175:
            rnd0 = 178;
            break;
          case 176:
            rnd0 = 53;
            break;
          case 177:
            rnd0 = 61;
            break;
          case 178:
            rnd0 = 145;
            break;
          case 179:
            rnd0 = 12;
            break;
          case 180:
            rnd0 = 191;
            break;
          case 181:
            rnd0 = 198;
            break;
          case 182:
            rnd0 = 26;
            break;
          case 183:
            rnd0 = 214;
            break;
          case 184:
            rnd0 = 92;
            break;
          case 185:
            rnd0 = 119;
            break;
          case 186:
            rnd0 = 6;
            break;
          case 187:
            rnd0 = 208;
            break;
          case 188:
            rnd0 = 177;
            break;
          case 189:
            rnd0 = 81;
            break;
          case 190:
            rnd0 = 216;
            break;
          case 191:
            rnd0 = 194;
            break;
          case 192:
            rnd0 = 63;
            break;
          case 193:
            rnd0 = 209;
            break;
          case 194:
            rnd0 = 201;
            break;
          case 195:
            rnd0 = 75;
            break;
          case 196:
            rnd0 = 10;
            break;
          case 197:
            rnd0 = 14;
            break;
          case 198:
            rnd0 = 69;
            break;
          case 199:
            rnd0 = 8;
            break;
          case 200:
            rnd0 = 21;
            break;
          case 201:
            rnd0 = 88;
            break;
          case 202:
            rnd0 = 114;
            break;
          case 203:
            rnd0 = 72;
            break;
          case 204:
            rnd0 = 193;
            break;
          case 205:
            rnd0 = 64;
            break;
          case 206:
            rnd0 = 83;
            break;
          case 207:
            rnd0 = 163;
            break;
          case 208:
            rnd0 = 100;
            break;
          case 209:
            rnd0 = 50;
            break;
          case 210:
            rnd0 = 43;
            break;
          case 211:
            rnd0 = 95;
            break;
          case 212:
            rnd0 = 30;
            break;
          case 213:
            rnd0 = 176;
            break;
          case 214:
            rnd0 = 173;
            break;
          case 215:
            rnd0 = 187;
            break;
          case 216:
            rnd0 = 55;
            break;
          case 217:
            rnd0 = 168;
            break;
          case 218:
            rnd0 = 1;
            break;
          case 219:
            rnd0 = 220;
            break;
          case 220:
            rnd0 = 185;
            break;
          case 221:
            rnd0 = 232;
            break;
          case 222:
            rnd0 = 41;
            break;
          case 223:
            rnd0 = 17;
            break;
          case 224:
            rnd0 = 195;
            break;
          case 225:
            rnd0 = 254;
            break;
          case 226:
            rnd0 = 77;
            break;
          case 227:
            rnd0 = 35;
            break;
          case 228:
            rnd0 = 218;
            break;
          case 229:
            rnd0 = 80;
            break;
          case 230:
            rnd0 = 222;
            break;
          case 231:
            rnd0 = 45;
            break;
          case 232:
            rnd0 = 107;
            break;
          case 233:
            rnd0 = 210;
            break;
          case 234:
            rnd0 = 248;
            break;
          case 235:
            rnd0 = 134;
            break;
          case 236:
            rnd0 = 42;
            break;
          case 237:
            rnd0 = 129;
            break;
          case 238:
            rnd0 = 223;
            break;
          case 239:
            rnd0 = 115;
            break;
          case 240:
            rnd0 = 246;
            break;
          case 241:
            rnd0 = 245;
            break;
          case 242:
            rnd0 = 153;
            break;
          case 243:
            rnd0 = 175;
            break;
          case 244:
            rnd0 = 211;
            break;
          case 245:
            rnd0 = 242;
            break;
          case 246:
            rnd0 = 103;
            break;
          case 247:
            rnd0 = 149;
            break;
          case 248:
            rnd0 = 52;
            break;
          case 249:
            rnd0 = 16;
            break;
          case 250:
            rnd0 = 235;
            break;
          case 251:
            rnd0 = 142;
            break;
          case 252:
            rnd0 = 202;
            break;
          case 253:
            rnd0 = 9;
            break;
          case 254:
            rnd0 = 99;
            break;
          default:
            rnd0 = 27;
            break;
        }

        final int key0 = endIdx ^ secretKey;
        int key0L = (key0 & 0xFF) - rnd0;
        if (key0L < 0) {
          key0L += 256;
        }
        int key0H = ((key0 & 0xFFFF) >>> 8) - rnd0;
        if (key0H < 0) {
          key0H += 256;
        }

        for (int i = 0; i < strChars.length; ++i) {
          if (i % 2 == 0) {
            strChars[i] = (char)(strChars[i] ^ key0L);
            key0L = ((key0L >>> 3 | key0L << 5) ^ strChars[i]) & 0xFF;
          } else {
            strChars[i] = (char)(strChars[i] ^ key0H);
            key0H = ((key0H >>> 3 | key0H << 5) ^ strChars[i]) & 0xFF;
          }
        }

        encodedStrings[cacheIdx] =
            new String(strChars).intern();
      }

      return encodedStrings[cacheIdx];
    }


  static {
    long timestamp = 83111699213798L;

    try {
      // Builds the encrypted string table from two blobs of length-prefixed chunks
      String[] table = new String[24];
      int count = 0;
      String blob = "";
      int blobLength = blob.length();
      char chunkLength = '\u0015';
      int pos = -1;
      int chunkKey = 1;
      boolean secondBlob = false;

      while (true) {
        ++pos;
        char[] chunk = blob.substring(pos, pos + chunkLength).toCharArray();
        int i = 0;
        do {
          int mask;
          switch (i % 7) {
            case 0:
              mask = 118;
              break;
            case 1:
              mask = 74;
              break;
            case 2:
              mask = 42;
              break;
            case 3:
              mask = 108;
              break;
            case 4:
              mask = 45;
              break;
            case 5:
              mask = 101;
              break;
            default:
              mask = 40;
              break;
          }
          chunk[i] = (char) (chunk[i] ^ (chunkKey ^ mask));
          i++;
        } while (i < chunk.length);

        table[count++] = new String(chunk).intern();
        if ((pos += chunkLength) < blobLength) {
          chunkLength = blob.charAt(pos);
          continue;
        }
        if (secondBlob) {
          break;
        }
        blob = "";
        blobLength = blob.length();
        chunkLength = '\u000b';
        pos = -1;
        chunkKey = 4;
        secondBlob = true;
      }

      decodedStrings = table;
      encodedStrings = new String[24];

      Object[] noArgs = ReflectionHelper.noArgs();
      Method factory = ReflectionHelper.method(-1256310808673618712L, timestamp);
      CertPathValidator validator;

      try {
        validator = (CertPathValidator)factory.invoke(null, noArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      VALIDATOR = validator;

      noArgs = ReflectionHelper.noArgs();
      factory = ReflectionHelper.method(-1256122760366271177L, timestamp);

      try {
        validator = (CertPathValidator)factory.invoke(null, noArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      FALLBACK_VALIDATOR = validator;

      nameFn = stringField(decodeString(-212988750 - -(char) -6778, -212988750 - -(char) -26657, (int) timestamp));
      emailFn = stringField(decodeString(-212988750 - -(char) -6777, -212988750 - -(char) -30278, (int) timestamp));
      serialFn = stringField(decodeString(-212988750 - -(char) -6780, -212988750 - -(char) -25933, (int) timestamp));
      issuerFn = stringField(decodeString(-212988750 - -(char) -6779, 212988750 - (char) -25497, (int) timestamp));
      subjectFn = stringField(decodeString(-212988750 - -(char) -6782, -212988750 - -29908, (int) timestamp));
      activeFn = booleanField(decodeString(-212988750 - -(char) -6781, 212988750 - (char) -21246, (int) timestamp));
      ownerFn = stringField(decodeString(-212988750 - -(char) -6784, 212988750 - (char) -21232, (int) timestamp));
      licenseTypeFn = stringField(decodeString(-212988750 - -(char) -6783, -212988750 - -(char) -9628, (int) timestamp));
      seatsFn = intField(decodeString(-212988750 - -(char) -6786, -212988750 - -31194, (int) timestamp));
      revokedFn = booleanField(decodeString(-212988750 - -(char) -6785, 212988750 - (char) -7785, (int) timestamp));
      featuresFn = listField(decodeString(-212988750 - -(char) -6788, -212988750 - -(char) -11167, (int) timestamp));
      regionFn = stringField(decodeString(-212988750 - -(char) -6787, -212988750 - -(char) -15373, (int) timestamp));
      startDateFn = dateField(decodeString(-212988750 - -(char) -6790, 212988750 - (char) -20306, (int) timestamp));
      endDateFn = dateField(decodeString(-212988750 - -(char) -6789, -212988750 - -32678, (int) timestamp));
      flagFn = booleanField(decodeString(-212988750 - -(char) -6792, 212988750 - (char) -23662, (int) timestamp));
      detailsFn = LicenseInfo.<Map<String, JsonElement>>keyAccessor(decodeString(-212988750 - -(char) -6791, 212988750 - (char) -28085, (int) timestamp), (element) -> {
        return element instanceof JsonObject ? (JsonObject)element : Collections.emptyMap();
      });
      versionFn = stringField(decodeString(-212988750 - -(char) -6776, -212988750 - -(char) -8428, (int) timestamp));
      organizationFn = stringField(decodeString(-212988750 - -(char) -6794, -212988750 - -(char) -16209, (int) timestamp));
      contactFn = stringField(decodeString(-212988750 - -(char) -6793, 212988750 - (char) -3409, (int) timestamp));
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
