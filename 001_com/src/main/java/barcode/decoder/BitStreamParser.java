package barcode.decoder;

import com.google.zxing.FormatException;
import com.google.zxing.common.DecoderResult;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Turns the corrected data codewords of a MaxiCode symbol into text. Modes 2 and 3 carry a
 * structured carrier message (postcode, country, service class) before the free text; modes 4
 * and 5 carry only text.
 */
final class BitStreamParser {

  private static final char SHIFTA = '\ufff0';
  private static final char SHIFTB = '\ufff1';
  private static final char SHIFTC = '\ufff2';
  private static final char SHIFTD = '\ufff3';
  private static final char SHIFTE = '\ufff4';
  private static final char TWOSHIFTA = '\ufff5';
  private static final char THREESHIFTA = '\ufff6';
  private static final char LATCHA = '\ufff7';
  private static final char LATCHB = '\ufff8';
  private static final char LOCK = '\ufff9';
  private static final char NS = '\ufffb';
  private static final char PAD = '\ufffc';
  private static final char GS = '\u001d';
  private static final char RS = '\u001e';

  /**
   * Bit numbers (1-based, as getBit takes them) of each field, most significant first.
   */
  private static final byte[] COUNTRY_BYTES = {53, 54, 43, 44, 45, 46, 47, 48, 37, 38};
  private static final byte[] SERVICE_CLASS_BYTES = {55, 56, 57, 58, 59, 60, 49, 50, 51, 52};
  private static final byte[] POSTCODE_2_LENGTH_BYTES = {39, 40, 41, 42, 31, 32};
  private static final byte[] POSTCODE_2_BYTES = {33, 34, 35, 36, 25, 26, 27, 28, 29, 30, 19, 20,
      21, 22, 23, 24, 13, 14, 15, 16, 17, 18, 7, 8, 9, 10, 11, 12, 1, 2};
  private static final byte[][] POSTCODE_3_BYTES = {
      {39, 40, 41, 42, 31, 32},
      {33, 34, 35, 36, 25, 26},
      {27, 28, 29, 30, 19, 20},
      {21, 22, 23, 24, 13, 14},
      {15, 16, 17, 18, 7, 8},
      {9, 10, 11, 12, 1, 2}
  };

  /** The five code sets A to E, 64 characters each; the entries from U+FFF0 up are the control codes above. */
  private static final String[] SETS = {
      "\015ABCDEFGHIJKLMNOPQRSTUVWXYZ\ufffa\034\035\036\ufffb \ufffc\"#$%&'()*+,-./0123456789:\ufff1\ufff2\ufff3\ufff4\ufff8",
      "`abcdefghijklmnopqrstuvwxyz\ufffa\034\035\036\ufffb{\ufffc}~\177;<=>?[\\]^_ ,./:@!|\ufffc\ufff5\ufff6\ufffc\ufff0\ufff2\ufff3\ufff4\ufff7",
      "\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d7\u00d8\u00d9\u00da\ufffa\034\035\036\ufffb\u00db\u00dc\u00dd\u00de\u00df\u00aa\u00ac\u00b1\u00b2\u00b3\u00b5\u00b9\u00ba\u00bc\u00bd\u00be\u0080\u0081\u0082\u0083\u0084\u0085\u0086\u0087\u0088\u0089\ufff7 \ufff9\ufff3\ufff4\ufff8",
      "\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f7\u00f8\u00f9\u00fa\ufffa\034\035\036\ufffb\u00fb\u00fc\u00fd\u00fe\u00ff\u00a1\u00a8\u00ab\u00af\u00b0\u00b4\u00b7\u00b8\u00bb\u00bf\u008a\u008b\u008c\u008d\u008e\u008f\u0090\u0091\u0092\u0093\u0094\ufff7 \ufff2\ufff9\ufff4\ufff8",
      "\000\001\002\003\004\005\006\007\010\011\012\013\014\015\016\017\020\021\022\023\024\025\026\027\030\031\032\ufffa\ufffc\ufffc\033\ufffb\034\035\036\037\u009f\u00a0\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00a9\u00ad\u00ae\u00b6\u0095\u0096\u0097\u0098\u0099\u009a\u009b\u009c\u009d\u009e\ufff7 \ufff2\ufff3\ufff9\ufff8"
  };

  private BitStreamParser() {
  }

  static DecoderResult decode(byte[] bytes, int mode) throws FormatException {
    StringBuilder result = new StringBuilder(144);
    switch (mode) {
      case 2:
      case 3:
        String postcode;
        if (mode == 2) {
          int pc = getInt(bytes, POSTCODE_2_BYTES);
          int ps2Length = getInt(bytes, POSTCODE_2_LENGTH_BYTES);
          // The length field holds 6 bits (up to 63); more than 10 would run past the ten-zero
          // pattern.
          if (ps2Length > 10) {
            throw FormatException.getFormatInstance();
          }
          // Pads to ps2Length digits: length 5 and value 1234 → "01234".
          NumberFormat df = new DecimalFormat("0000000000".substring(0, ps2Length));
          postcode = df.format(pc);
        } else {
          postcode = getPostCode3(bytes);
        }
        NumberFormat threeDigits = new DecimalFormat("000");
        String country = threeDigits.format(getInt(bytes, COUNTRY_BYTES));
        String service = threeDigits.format(getInt(bytes, SERVICE_CLASS_BYTES));
        // Modes 2 and 3: the message is the 84 codewords from index 10, after the carrier fields.
        result.append(getMessage(bytes, 10, 84));
        // A message that opens with the "[)>" RS "01" GS header takes the carrier fields after it.
        if (result.toString().startsWith("[)>" + RS + "01" + GS)) {
          // Inserts after nine characters: the seven of the header and the two that follow it.
          result.insert(9, postcode + GS + country + GS + service + GS);
        } else {
          result.insert(0, postcode + GS + country + GS + service + GS);
        }
        break;
      case 4:
        result.append(getMessage(bytes, 1, 93));
        break;
      case 5:
        result.append(getMessage(bytes, 1, 77));
        break;
      default:
        // Any other mode gives an empty text.
        break;
    }
    // The mode goes in as DecoderResult's error-correction level string.
    return new DecoderResult(bytes, result.toString(), null, String.valueOf(mode));
  }

  /** Bit number bit (1-based) of the codewords. */
  private static int getBit(int bit, byte[] bytes) {
    bit--;
    // Six bits per codeword: bit 1 is mask 0x20 of bytes[0], and bit 7 is mask 0x20 of bytes[1].
    return (bytes[bit / 6] & (1 << (5 - (bit % 6)))) == 0 ? 0 : 1;
  }

  private static int getInt(byte[] bytes, byte[] x) {
    int val = 0;
    for (int i = 0; i < x.length; i++) {
      // Example: bits 1, 0, 1 in that order → 5.
      val += getBit(x[i], bytes) << (x.length - i - 1);
    }
    return val;
  }

  private static String getPostCode3(byte[] bytes) {
    StringBuilder sb = new StringBuilder(POSTCODE_3_BYTES.length);
    for (byte[] p3bytes : POSTCODE_3_BYTES) {
      // Each 6-bit value indexes code set A, giving six characters.
      sb.append(SETS[0].charAt(getInt(bytes, p3bytes)));
    }
    return sb.toString();
  }

  private static String getMessage(byte[] bytes, int start, int len) {
    StringBuilder sb = new StringBuilder();
    int shift = -1;
    int set = 0;
    int lastset = 0;
    for (int i = start; i < start + len; i++) {
      // Each codeword must be 0..63 to index a 64-character set.
      char c = SETS[set].charAt(bytes[i]);
      switch (c) {
        case LATCHA:
          set = 0;
          shift = -1;
          break;
        case LATCHB:
          set = 1;
          shift = -1;
          break;
        case SHIFTA:
        case SHIFTB:
        case SHIFTC:
        case SHIFTD:
        case SHIFTE:
          lastset = set;
          // Relies on SHIFTA..SHIFTE being consecutive: SHIFTC gives set 2.
          set = c - SHIFTA;
          shift = 1;
          break;
        case TWOSHIFTA:
          lastset = set;
          set = 0;
          shift = 2;
          break;
        case THREESHIFTA:
          lastset = set;
          set = 0;
          shift = 3;
          break;
        case NS:
          // Five 6-bit codewords form a 30-bit number, printed as nine digits with leading zeros.
          int nsval = (bytes[++i] << 24) + (bytes[++i] << 18) + (bytes[++i] << 12) + (bytes[++i] << 6) + bytes[++i];
          sb.append(new DecimalFormat("000000000").format(nsval));
          break;
        case LOCK:
          shift = -1;
          break;
        default:
          sb.append(c);
      }
      // After a shift of n, the set returns to lastset once the next n characters are read. Latch
      // and lock set -1, which never counts down to 0.
      if (shift-- == 0) {
        set = lastset;
      }
    }
    // Only trailing PAD characters are dropped; those inside the text stay.
    while (sb.length() > 0 && sb.charAt(sb.length() - 1) == PAD) {
      sb.setLength(sb.length() - 1);
    }
    return sb.toString();
  }
}
