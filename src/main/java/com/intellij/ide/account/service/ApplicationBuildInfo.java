package com.intellij.ide.account.service;

import com.intellij.ide.account.BuildInfoSource;
import com.intellij.ide.account.BuildInfoValidator;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.shared.model.ValueHolder;
import com.intellij.shared.model.ValueMarker;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public abstract class ApplicationBuildInfo implements BuildInfoSource {
  // seed for each decoded string, picked by the low byte of its first character
  private static final int[] KEY_TABLE = {
    10, 97, 20, 144, 83, 153, 78, 146, 138, 151,
    230, 55, 134, 86, 231, 37, 99, 73, 85, 48,
    110, 175, 211, 184, 113, 252, 80, 171, 70, 18,
    3, 249, 102, 115, 226, 197, 109, 241, 185, 137,
    131, 27, 244, 65, 107, 74, 52, 117, 247, 187,
    95, 177, 101, 68, 135, 178, 106, 164, 219, 33,
    142, 49, 196, 127, 6, 155, 13, 161, 66, 23,
    133, 167, 7, 210, 45, 72, 123, 213, 220, 255,
    191, 190, 88, 9, 238, 4, 120, 156, 132, 192,
    182, 200, 36, 152, 125, 103, 215, 28, 89, 237,
    239, 21, 173, 12, 82, 17, 119, 236, 224, 77,
    69, 100, 31, 179, 207, 128, 217, 204, 14, 216,
    75, 189, 38, 174, 56, 34, 40, 50, 91, 35,
    54, 149, 63, 203, 30, 139, 212, 242, 195, 24,
    235, 114, 198, 112, 51, 243, 92, 140, 41, 221,
    98, 209, 118, 148, 150, 46, 124, 79, 160, 159,
    96, 47, 165, 181, 15, 158, 122, 22, 94, 42,
    32, 141, 248, 180, 60, 1, 251, 93, 232, 254,
    199, 172, 105, 214, 5, 43, 59, 240, 202, 116,
    8, 163, 104, 147, 87, 166, 67, 246, 183, 208,
    16, 154, 162, 169, 245, 126, 62, 19, 57, 229,
    61, 64, 228, 145, 205, 227, 250, 108, 81, 233,
    121, 129, 0, 222, 170, 84, 130, 53, 223, 193,
    186, 111, 25, 253, 201, 157, 168, 225, 76, 194,
    218, 29, 206, 11, 44, 58, 2, 188, 143, 71,
    176, 136, 39, 26, 234, 90
  };

  private static final String[] encryptedStrings;
  private static final String[] decodedStrings;

  // unpacks the masked string table: each chunk is prefixed by its length
  static {
    String[] strings = new String[7];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u001f';
    int offset = -1;
    unpack:
    while (true) {
      int key = 58;
      offset++;
      String chunk = packed.substring(offset, offset + chunkLength);
      int pass = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
          int mask;
          switch (index % 7) {
            case 0:
              mask = 53;
              break;
            case 1:
              mask = 21;
              break;
            case 2:
              mask = 95;
              break;
            case 3:
              mask = 39;
              break;
            case 4:
              mask = 32;
              break;
            case 5:
              mask = 1;
              break;
            default:
              mask = 100;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        } while (index < chars.length);
        String value = new String(chars).intern();
        switch (pass) {
          case 0:
            strings[count++] = value;
            if ((offset += chunkLength) < packedLength) {
              chunkLength = packed.charAt(offset);
              break;
            }
            encryptedStrings = strings;
            decodedStrings = new String[7];
            break unpack;
          default:
            strings[count++] = value;
            if ((offset += chunkLength) < packedLength) {
              chunkLength = packed.charAt(offset);
              continue unpack;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0016';
            offset = -1;
            break;
        }
        key = 69;
        offset++;
        chunk = packed.substring(offset, offset + chunkLength);
        pass = 0;
      }
    }
  }

  public static int baseCode(int prefix) {
    return 2000000 + prefix * 100;
  }
  
  @Override
  public BuildInfoRecord createInfo(String raw1, long raw2, String raw3, String raw4, int raw5, String raw6,
                                    String raw7, long raw8, String raw9) {
    return new BuildInfoRecord(raw8 ^ 0x3ce7a03398dL, raw1, raw2, raw3, raw4, raw5, raw6, raw7, raw9);
  }
  
  protected static ApplicationInfoEx getApplicationInfo() {
    return ApplicationInfoImpl.getShadowInstance();
  }
  
  @NotNull
  @Override
  public Date getBuildDate(long timeStampBuild, int version) {
    try {
      long key = timeStampBuild << 32 | (long) version << 32 >>> 32;
      try {
        Object[] infoArgs = ReflectionHelper.noArgs();
        Method infoMethod = ReflectionHelper.method(864283571686177374L, key);
        ApplicationInfoEx applicationInfo;
        try {
          applicationInfo = (ApplicationInfoEx) infoMethod.invoke(null, infoArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        final Calendar calendar = applicationInfo.getMajorReleaseBuildDate();
        Object[] timeArgs = ReflectionHelper.noArgs();
        Method timeMethod = ReflectionHelper.method(813482603561500461L, key);
        Date date;
        try {
          date = (Date) timeMethod.invoke(calendar, timeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (timeStampBuild >= 0L && date == null) {
          Object[] failArgs = ReflectionHelper.args(0);
          Method failMethod = ReflectionHelper.method(864397252177344105L, key);
          try {
            failMethod.invoke(null, failArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return date;
      } catch (IllegalStateException e) {
        throw passThrough(e);
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  
  @Override
  public Date getBuildTime(long timeStamp) {
    try {
      Object[] infoArgs = ReflectionHelper.noArgs();
      Method infoMethod = ReflectionHelper.method(8979826519744843070L, timeStamp);
      ApplicationInfoEx applicationInfo;
      try {
        applicationInfo = (ApplicationInfoEx) infoMethod.invoke(null, infoArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] instantArgs = ReflectionHelper.args(applicationInfo.getBuildTime().toInstant());
      Method dateMethod = ReflectionHelper.method(8980036446264357097L, timeStamp);
      try {
        return (Date) dateMethod.invoke(null, instantArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  
  @Override
  public BuildInfoValidator createValidator() {
    return buildInfoHolder -> {
      try {
        long seed = 16385311965445L;
        long messageKey = seed ^ 0x18b29b367781L;
        long resultKey = seed ^ 0x6d3c75c1160L;
        long ownerKey = seed ^ 0x4bfd1b6f5da7L;
        long formatKey = seed ^ 0x56ee9d600d71L;
        long formatKeyHigh = formatKey >>> 32;
        int formatKeyLow = (int) (formatKey << 32 >>> 32);
        long checkKey = seed ^ 0x5c46e4c45bc3L;
        long derivedKey = seed ^ 0x486d0fca505eL;
        long holderKey = seed ^ 0x7fe7e29c1109L;
        long recordCheckKey = seed ^ 0x38353fc87f0cL;
        long recordTextKey = seed ^ 0x6bd08d794b14L;
        long textKey = seed ^ 0xa0641f9e80L;
        long textKeyHigh = textKey >>> 32;
        int textKeyLow = (int) (textKey << 32 >>> 32);
        long compareKey = seed ^ 0x53f7f1c242fdL;
        long compareKeyHigh = compareKey >>> 32;
        int compareKeyLow = (int) (compareKey << 32 >>> 32);
        long dateKey = seed ^ 0x154d3dc4395bL;
        long dateKeyHigh = dateKey >>> 32;
        int dateKeyLow = (int) (dateKey << 32 >>> 32);
        long expiryKey = seed ^ 0x40e273c335a1L;
        // a non-null flag skips ahead past the checks
        String flag = FlowControl.flag();
        ValueHolder current;
        resolved: {
          missing: {
            ValidationException failure;
            try {
              if (false) {
                throw (ValidationException) null;
              }
              current = buildInfoHolder;
              if (flag != null) {
                break resolved;
              }
              if (current != null) {
                break missing;
              }
            } catch (ValidationException caught) {
              try {
                throw passThrough(caught);
              } catch (ValidationException rethrown) {
                failure = rethrown;
                throw passThrough(failure);
              }
            }
            try {
              if (false) {
                throw (ValidationException) null;
              }
              return false;
            } catch (ValidationException caught) {
              failure = caught;
            }
            throw passThrough(failure);
          }
          current = buildInfoHolder;
        }
        boolean valid;
        markerChecked: {
          notMarker: {
            ValidationException failure;
            try {
              if (false) {
                throw (ValidationException) null;
              }
              valid = current instanceof ValueMarker;
              if (flag != null) {
                break markerChecked;
              }
              if (!valid) {
                break notMarker;
              }
            } catch (ValidationException caught) {
              try {
                throw passThrough(caught);
              } catch (ValidationException rethrown) {
                failure = rethrown;
                throw passThrough(failure);
              }
            }
            try {
              Object[] messageArgs = ReflectionHelper.args(decode(11796300 - (char) -22431,
                  11796300 - (char) -30110, (int) seed), messageKey, new Object[0]);
              Method messageMethod = ReflectionHelper.method(27337023087011940L, seed);
              String message;
              try {
                message = (String) messageMethod.invoke(null, messageArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              throw new ValidationException(message);
            } catch (ValidationException caught) {
              failure = caught;
            }
            throw passThrough(failure);
          }
          valid = buildInfoHolder instanceof BuildInfoHolder;
        }
        holderDone: {
          notHolder: {
            try {
              if (false) {
                throw (ValidationException) null;
              }
              if (flag != null) {
                break holderDone;
              }
              if (!valid) {
                break notHolder;
              }
            } catch (ValidationException caught) {
              throw passThrough(caught);
            }
            BuildInfoHolder holder = (BuildInfoHolder) buildInfoHolder;
            Object[] resultArgs = ReflectionHelper.args(resultKey);
            Method resultMethod = ReflectionHelper.method(35757951407282730L, seed);
            final BuildInfoResult result;
            try {
              result = (BuildInfoResult) resultMethod.invoke(holder, resultArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            firstChecked: {
              firstPassed: {
                ValidationException failure;
                try {
                  Boolean expected = Boolean.TRUE;
                  Object[] ownerArgs = ReflectionHelper.args(ownerKey);
                  Method ownerMethod = ReflectionHelper.method(31554538519234154L, seed);
                  Object owner;
                  try {
                    owner = ownerMethod.invoke(this, ownerArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  Object[] textArgs = ReflectionHelper.args(formatKeyHigh, formatKeyLow);
                  Method textMethod = ReflectionHelper.method(31881699812946513L, seed);
                  String text;
                  try {
                    text = (String) textMethod.invoke(owner, textArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  Object[] checkArgs = ReflectionHelper.args(new BuildInfoString(text), checkKey);
                  Method checkMethod = ReflectionHelper.method(35839904510268853L, seed);
                  Object checkResult;
                  try {
                    checkResult = checkMethod.invoke(result, checkArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  valid = expected.equals(checkResult);
                  if (flag != null) {
                    break firstChecked;
                  }
                  if (valid) {
                    break firstPassed;
                  }
                } catch (ValidationException caught) {
                  try {
                    throw passThrough(caught);
                  } catch (ValidationException rethrown) {
                    failure = rethrown;
                    throw passThrough(failure);
                  }
                }
                try {
                  Object[] messageArgs = ReflectionHelper.args(decode(11796300 - (char) -22430,
                      -11796300 - -(char) -26974, (int) seed), messageKey, new Object[0]);
                  Method messageMethod = ReflectionHelper.method(27337023087011940L, seed);
                  String message;
                  try {
                    message = (String) messageMethod.invoke(null, messageArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  throw new BuildCheckException(message);
                } catch (ValidationException caught) {
                  failure = caught;
                }
                throw passThrough(failure);
              }
              Boolean expected = Boolean.TRUE;
              Object[] factoryArgs = ReflectionHelper.args(null, new Class[]{},
                  ReflectionHelper.field(162142128964844556L, seed).get(null));
              Method factoryMethod = ReflectionHelper.method(276683954398309267L, seed);
              Object factory;
              try {
                factory = factoryMethod.invoke(null, factoryArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              final Function function = (Function) factory;
              Object[] primaryArgs = ReflectionHelper.args(new PrimaryCheck(), checkKey);
              Method primaryMethod = ReflectionHelper.method(35839904510268853L, seed);
              Object primaryResult;
              try {
                primaryResult = primaryMethod.invoke(result, primaryArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] applyArgs = ReflectionHelper.args(primaryResult);
              Method applyMethod = ReflectionHelper.method(51342725069758590L, seed);
              Object applied;
              try {
                applied = applyMethod.invoke(function, applyArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              final BuildInfoResult infoResult = new BuildInfoResult(derivedKey, applied);
              Object[] derivedArgs = ReflectionHelper.args(new DerivedCheck(), checkKey);
              Method derivedMethod = ReflectionHelper.method(35839904510268853L, seed);
              Object derivedResult;
              try {
                derivedResult = derivedMethod.invoke(infoResult, derivedArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              valid = expected.equals(derivedResult);
            }
            secondaryDone: {
              runSecondary: {
                ValidationException failure;
                try {
                  if (false) {
                    throw (ValidationException) null;
                  }
                  if (flag != null) {
                    break secondaryDone;
                  }
                  if (!valid) {
                    break runSecondary;
                  }
                } catch (ValidationException caught) {
                  try {
                    throw passThrough(caught);
                  } catch (ValidationException rethrown) {
                    failure = rethrown;
                    throw passThrough(failure);
                  }
                }
                try {
                  Object[] messageArgs = ReflectionHelper.args(decode(11796300 - (char) -22429,
                      11796300 - (char) -1239, (int) seed), messageKey, new Object[0]);
                  Method messageMethod = ReflectionHelper.method(27337023087011940L, seed);
                  String message;
                  try {
                    message = (String) messageMethod.invoke(null, messageArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  throw new BuildCheckException(message);
                } catch (ValidationException caught) {
                  failure = caught;
                }
                throw passThrough(failure);
              }
              Boolean expected = Boolean.TRUE;
              Object[] secondaryArgs = ReflectionHelper.args(new SecondaryCheck(), checkKey);
              Method secondaryMethod = ReflectionHelper.method(35839904510268853L, seed);
              Object secondaryResult;
              try {
                secondaryResult = secondaryMethod.invoke(result, secondaryArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              valid = expected.equals(secondaryResult);
            }
            ValidationException failure;
            ValidationException finalFailure;
            rethrowOuter: {
              ValidationException pending;
              rethrowInner: {
                try {
                  if (false) {
                    throw (ValidationException) null;
                  }
                  if (flag != null) {
                    break holderDone;
                  }
                  if (!valid) {
                    break notHolder;
                  }
                } catch (ValidationException caught) {
                  try {
                    throw passThrough(caught);
                  } catch (ValidationException rethrown) {
                    pending = rethrown;
                    break rethrowInner;
                  }
                }
                try {
                  try {
                    Object[] validArgs = ReflectionHelper.args(holderKey);
                    Method validMethod = ReflectionHelper.method(35978155695883008L, seed);
                    try {
                      valid = (Boolean) validMethod.invoke(buildInfoHolder, validArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    if (flag != null) {
                      break holderDone;
                    }
                  } catch (ValidationException caught) {
                    pending = caught;
                    break rethrowInner;
                  }
                  if (!valid) {
                    break notHolder;
                  }
                } catch (ValidationException caught) {
                  failure = caught;
                  break rethrowOuter;
                }
                try {
                  throw new CheckFailedException();
                } catch (ValidationException caught) {
                  finalFailure = caught;
                  throw passThrough(finalFailure);
                }
              }
              try {
                throw passThrough(pending);
              } catch (ValidationException caught) {
                failure = caught;
              }
            }
            try {
              throw passThrough(failure);
            } catch (ValidationException caught) {
              finalFailure = caught;
            }
            throw passThrough(finalFailure);
          }
          valid = buildInfoHolder instanceof BuildInfoRecord;
        }
        recordDone: {
          notRecord: {
            try {
              if (false) {
                throw (ValidationException) null;
              }
              if (flag != null) {
                break recordDone;
              }
              if (!valid) {
                break notRecord;
              }
            } catch (ValidationException caught) {
              throw passThrough(caught);
            }
            BuildInfoRecord record = (BuildInfoRecord) buildInfoHolder;
            try {
              Object[] recordArgs = ReflectionHelper.args(recordCheckKey);
              Method recordMethod = ReflectionHelper.method(42486736577455076L, seed);
              try {
                valid = (Boolean) recordMethod.invoke(record, recordArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (flag != null) {
                break recordDone;
              }
              if (!valid) {
                break notRecord;
              }
            } catch (ValidationException caught) {
              throw passThrough(caught);
            }
            Object[] recordTextArgs = ReflectionHelper.args(recordTextKey);
            Method recordTextMethod = ReflectionHelper.method(69286757222456611L, seed);
            String recordText;
            try {
              recordText = (String) recordTextMethod.invoke(record, recordTextArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            RecordText parsed = new RecordText(recordText);
            Object[] valueArgs = ReflectionHelper.args(textKeyHigh, textKeyLow);
            Method valueMethod = ReflectionHelper.method(203082629101005475L, seed);
            String value;
            try {
              value = (String) valueMethod.invoke(parsed, valueArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            ValidationException failure;
            mismatch: {
              String actual;
              try {
                if (false) {
                  throw (ValidationException) null;
                }
                actual = value;
                if (flag == null) {
                  if (actual == null) {
                    break mismatch;
                  }
                  actual = value;
                }
              } catch (ValidationException caught) {
                throw passThrough(caught);
              }
              try {
                Object[] ownerArgs = ReflectionHelper.args(ownerKey);
                Method ownerMethod = ReflectionHelper.method(31554538519234154L, seed);
                Object owner;
                try {
                  owner = ownerMethod.invoke(this, ownerArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                Object[] textArgs = ReflectionHelper.args(formatKeyHigh, formatKeyLow);
                Method textMethod = ReflectionHelper.method(31881699812946513L, seed);
                Object ownerText;
                try {
                  ownerText = textMethod.invoke(owner, textArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                Object[] expectedArgs = ReflectionHelper.args(compareKeyHigh, ownerText, compareKeyLow);
                Method expectedMethod = ReflectionHelper.method(221915688274634029L, seed);
                String expectedValue;
                try {
                  expectedValue = (String) expectedMethod.invoke(null, expectedArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                valid = actual.equals(expectedValue);
                if (flag != null) {
                  break recordDone;
                }
                if (valid) {
                  break notRecord;
                }
              } catch (ValidationException caught) {
                try {
                  throw passThrough(caught);
                } catch (ValidationException rethrown) {
                  failure = rethrown;
                  throw passThrough(failure);
                }
              }
            }
            try {
              Object[] messageArgs = ReflectionHelper.args(decode(11796300 - (char) -22428,
                  -11796300 - -(char) -18960, (int) seed), messageKey, new Object[0]);
              Method messageMethod = ReflectionHelper.method(27337023087011940L, seed);
              String message;
              try {
                message = (String) messageMethod.invoke(null, messageArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              throw new BuildCheckException(message);
            } catch (ValidationException caught) {
              failure = caught;
            }
            throw passThrough(failure);
          }
          Object[] validArgs = ReflectionHelper.args(holderKey);
          Method validMethod = ReflectionHelper.method(35978155695883008L, seed);
          try {
            valid = (Boolean) validMethod.invoke(buildInfoHolder, validArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        ValidationException failure;
        ValidationException finalFailure;
        rethrowDate: {
          try {
            if (false) {
              throw (ValidationException) null;
            }
            if (flag != null) {
              return valid;
            }
            if (!valid) {
              valid = true;
              return valid;
            }
          } catch (ValidationException caught) {
            try {
              throw passThrough(caught);
            } catch (ValidationException rethrown) {
              failure = rethrown;
              break rethrowDate;
            }
          }
          notExempt: {
            try {
              try {
                if (false) {
                  throw (ValidationException) null;
                }
                if (!(buildInfoHolder instanceof ExemptHolder)) {
                  break notExempt;
                }
              } catch (ValidationException caught) {
                failure = caught;
                break rethrowDate;
              }
              throw new CheckFailedException();
            } catch (ValidationException caught) {
              finalFailure = caught;
              throw passThrough(finalFailure);
            }
          }
          Object[] dateArgs = ReflectionHelper.args(dateKeyHigh, dateKeyLow);
          Method dateMethod = ReflectionHelper.method(218947060848814865L, seed);
          Date buildTime;
          try {
            buildTime = (Date) dateMethod.invoke(buildInfoHolder, dateArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          throw new DatedValidationException(buildTime, expiryKey);
        }
        try {
          throw passThrough(failure);
        } catch (ValidationException caught) {
          finalFailure = caught;
        }
        throw passThrough(finalFailure);
      } catch (Throwable undeclared) {
        throw rethrow(undeclared);
      }
    };
  }
  
  private static void failWith(int code) {
    long key = 102383158462807L;
    String message = String.format(decode(-271970250 - -(char) -12665, -271970250 - -(char) -17888, (int) key),
        decode(-271970250 - -(char) -12666, 271970250 - (char) -30562, (int) key),
        decode(-271970250 - -(char) -12663, -271970250 - -(char) -7562, (int) key));
    throw new IllegalStateException(message);
  }

  private static Exception passThrough(Exception e) {
    return e;
  }

  // lazily decodes one entry of the string table and caches it
  private static String decode(int selector, int keyBits, int callerKey) {
    int index = (selector ^ callerKey ^ 0x57ee) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] str = encryptedStrings[index].toCharArray();
      int shift = KEY_TABLE[str[0] & 0xff];
      int mixed;
      int evenKey = ((mixed = keyBits ^ callerKey) & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < str.length; i++) {
        if (i % 2 == 0) {
          str[i] = (char) (str[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ str[i]) & 0xff;
        } else {
          str[i] = (char) (str[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ str[i]) & 0xff;
        }
      }
      decodedStrings[index] = new String(str).intern();
    }
    return decodedStrings[index];
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
