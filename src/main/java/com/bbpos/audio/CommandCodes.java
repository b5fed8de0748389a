/*
 * Holds the two-byte command codes the package uses, each built once during class initialization
 * by parsing the four hex digits also found in its name with Base64Codec.hexToBytes. The static
 * fields and bare static blocks run strictly top to bottom the first time the class is used. No
 * entry reads another, so their textual order only sets the order of parsing. Callers reach the
 * arrays directly by name; SendHexCommandTask, for instance, passes CMD_8270 as the code of a new Command.
 * Every field is shared by reference, so all users see one array per code.
 */
package com.bbpos.audio;

/**
 * Final with only static members; nothing here needs an instance, and an object of this class
 * would carry no state.
 */
final class CommandCodes {
    /**
     * Each four-digit string yields a two-byte array, so this entry is 0x80 followed by 0x00. The
     * field name repeats the string, so a code can be found by searching for its digits.
     */
    protected static final byte[] CMD_8000 = Base64Codec.hexToBytes("8000");
    /**
     * Many neighbouring codes come in pairs where one string begins with 8 and the other with 0
     * and their last digits differ by one, as in 8000 and 0001 or 0026 and 8027. Keeping a new
     * entry next to its partner keeps the pattern easy to check.
     */
    protected static final byte[] CMD_0001 = Base64Codec.hexToBytes("0001");
    // Codes parsed at load time whose results are not kept
    static { Base64Codec.hexToBytes("8004"); }
    static { Base64Codec.hexToBytes("0005"); }
    /**
     * static final fixes only the reference, not the contents. A write such as CMD_0006[1] = 0
     * would change the code seen by every later user of this field.
     */
    protected static final byte[] CMD_0006 = Base64Codec.hexToBytes("0006");
    protected static final byte[] CMD_8007 = Base64Codec.hexToBytes("8007");
    /**
     * If hexToBytes threw on any entry, class initialization would fail with
     * ExceptionInInitializerError, and every later use of the class would fail with
     * NoClassDefFoundError. One malformed string therefore breaks all codes, not just its own.
     */
    protected static final byte[] CMD_0008 = Base64Codec.hexToBytes("0008");
    protected static final byte[] CMD_8009 = Base64Codec.hexToBytes("8009");
    /**
     * CMD_0026 and CMD_8027 break the numeric run of the entries above them; position carries no
     * meaning, only the name does.
     */
    protected static final byte[] CMD_0026 = Base64Codec.hexToBytes("0026");
    protected static final byte[] CMD_8027 = Base64Codec.hexToBytes("8027");
    static { Base64Codec.hexToBytes("800A"); }
    static { Base64Codec.hexToBytes("000B"); }
    static { Base64Codec.hexToBytes("800C"); }
    static { Base64Codec.hexToBytes("000D"); }
    /**
     * protected on a member of a final class grants nothing beyond package access, so these arrays
     * are reachable from every class in com.bbpos.audio and from none outside it.
     */
    protected static final byte[] CMD_800E = Base64Codec.hexToBytes("800E");
    protected static final byte[] CMD_000F = Base64Codec.hexToBytes("000F");
    protected static final byte[] CMD_0010 = Base64Codec.hexToBytes("0010");
    static { Base64Codec.hexToBytes("8032"); }
    protected static final byte[] CMD_0033 = Base64Codec.hexToBytes("0033");
    /**
     * As Java bytes the first element here is negative: 0x81 reads as -127. Code that prints it or
     * compares it as an int should mask with 0xFF to get 129.
     */
    protected static final byte[] CMD_8100 = Base64Codec.hexToBytes("8100");
    protected static final byte[] CMD_0101 = Base64Codec.hexToBytes("0101");
    protected static final byte[] CMD_0102 = Base64Codec.hexToBytes("0102");
    protected static final byte[] CMD_8103 = Base64Codec.hexToBytes("8103");
    protected static final byte[] CMD_8104 = Base64Codec.hexToBytes("8104");
    protected static final byte[] CMD_0105 = Base64Codec.hexToBytes("0105");
    protected static final byte[] CMD_0106 = Base64Codec.hexToBytes("0106");
    protected static final byte[] CMD_8107 = Base64Codec.hexToBytes("8107");
    protected static final byte[] CMD_8108 = Base64Codec.hexToBytes("8108");
    protected static final byte[] CMD_0109 = Base64Codec.hexToBytes("0109");
    protected static final byte[] CMD_010A = Base64Codec.hexToBytes("010A");
    protected static final byte[] CMD_810B = Base64Codec.hexToBytes("810B");
    protected static final byte[] CMD_8116 = Base64Codec.hexToBytes("8116");
    protected static final byte[] CMD_0117 = Base64Codec.hexToBytes("0117");
    protected static final byte[] CMD_0118 = Base64Codec.hexToBytes("0118");
    protected static final byte[] CMD_8119 = Base64Codec.hexToBytes("8119");
    protected static final byte[] CMD_010C = Base64Codec.hexToBytes("010C");
    protected static final byte[] CMD_810D = Base64Codec.hexToBytes("810D");
    protected static final byte[] CMD_810E = Base64Codec.hexToBytes("810E");
    protected static final byte[] CMD_010F = Base64Codec.hexToBytes("010F");
    protected static final byte[] CMD_0110 = Base64Codec.hexToBytes("0110");
    protected static final byte[] CMD_8111 = Base64Codec.hexToBytes("8111");
    protected static final byte[] CMD_0112 = Base64Codec.hexToBytes("0112");
    protected static final byte[] CMD_8113 = Base64Codec.hexToBytes("8113");
    protected static final byte[] CMD_8114 = Base64Codec.hexToBytes("8114");
    protected static final byte[] CMD_0115 = Base64Codec.hexToBytes("0115");
    /**
     * Two arrays holding the same two bytes are still different objects, so a code read back must
     * be compared with Arrays.equals against these fields, not with ==.
     */
    protected static final byte[] CMD_8200 = Base64Codec.hexToBytes("8200");
    protected static final byte[] CMD_0201 = Base64Codec.hexToBytes("0201");
    protected static final byte[] CMD_8202 = Base64Codec.hexToBytes("8202");
    protected static final byte[] CMD_0203 = Base64Codec.hexToBytes("0203");
    protected static final byte[] CMD_0204 = Base64Codec.hexToBytes("0204");
    protected static final byte[] CMD_8205 = Base64Codec.hexToBytes("8205");
    protected static final byte[] CMD_8206 = Base64Codec.hexToBytes("8206");
    protected static final byte[] CMD_0207 = Base64Codec.hexToBytes("0207");
    protected static final byte[] CMD_0208 = Base64Codec.hexToBytes("0208");
    protected static final byte[] CMD_8209 = Base64Codec.hexToBytes("8209");
    protected static final byte[] CMD_020A = Base64Codec.hexToBytes("020A");
    protected static final byte[] CMD_820B = Base64Codec.hexToBytes("820B");
    protected static final byte[] CMD_820C = Base64Codec.hexToBytes("820C");
    protected static final byte[] CMD_020D = Base64Codec.hexToBytes("020D");
    protected static final byte[] CMD_0212 = Base64Codec.hexToBytes("0212");
    protected static final byte[] CMD_8213 = Base64Codec.hexToBytes("8213");
    protected static final byte[] CMD_8214 = Base64Codec.hexToBytes("8214");
    protected static final byte[] CMD_0215 = Base64Codec.hexToBytes("0215");
    protected static final byte[] CMD_8218 = Base64Codec.hexToBytes("8218");
    protected static final byte[] CMD_0219 = Base64Codec.hexToBytes("0219");
    protected static final byte[] CMD_0226 = Base64Codec.hexToBytes("0226");
    protected static final byte[] CMD_8227 = Base64Codec.hexToBytes("8227");
    protected static final byte[] CMD_0228 = Base64Codec.hexToBytes("0228");
    protected static final byte[] CMD_8229 = Base64Codec.hexToBytes("8229");
    protected static final byte[] CMD_822A = Base64Codec.hexToBytes("822A");
    protected static final byte[] CMD_022B = Base64Codec.hexToBytes("022B");
    protected static final byte[] CMD_822C = Base64Codec.hexToBytes("822C");
    protected static final byte[] CMD_022D = Base64Codec.hexToBytes("022D");
    protected static final byte[] CMD_822E = Base64Codec.hexToBytes("822E");
    protected static final byte[] CMD_022F = Base64Codec.hexToBytes("022F");
    protected static final byte[] CMD_0230 = Base64Codec.hexToBytes("0230");
    protected static final byte[] CMD_8231 = Base64Codec.hexToBytes("8231");
    protected static final byte[] CMD_0232 = Base64Codec.hexToBytes("0232");
    protected static final byte[] CMD_8233 = Base64Codec.hexToBytes("8233");
    protected static final byte[] CMD_8234 = Base64Codec.hexToBytes("8234");
    protected static final byte[] CMD_0235 = Base64Codec.hexToBytes("0235");
    protected static final byte[] CMD_8236 = Base64Codec.hexToBytes("8236");
    protected static final byte[] CMD_0237 = Base64Codec.hexToBytes("0237");
    static { Base64Codec.hexToBytes("8238"); }
    protected static final byte[] CMD_0239 = Base64Codec.hexToBytes("0239");
    protected static final byte[] CMD_823A = Base64Codec.hexToBytes("823A");
    protected static final byte[] CMD_023B = Base64Codec.hexToBytes("023B");
    protected static final byte[] CMD_023C = Base64Codec.hexToBytes("023C");
    protected static final byte[] CMD_823D = Base64Codec.hexToBytes("823D");
    protected static final byte[] CMD_023E = Base64Codec.hexToBytes("023E");
    protected static final byte[] CMD_823F = Base64Codec.hexToBytes("823F");
    protected static final byte[] CMD_0240 = Base64Codec.hexToBytes("0240");
    protected static final byte[] CMD_8241 = Base64Codec.hexToBytes("8241");
    protected static final byte[] CMD_0248 = Base64Codec.hexToBytes("0248");
    protected static final byte[] CMD_8249 = Base64Codec.hexToBytes("8249");
    protected static final byte[] CMD_8250 = Base64Codec.hexToBytes("8250");
    protected static final byte[] CMD_0251 = Base64Codec.hexToBytes("0251");
    protected static final byte[] CMD_8252 = Base64Codec.hexToBytes("8252");
    protected static final byte[] CMD_0253 = Base64Codec.hexToBytes("0253");
    protected static final byte[] CMD_8254 = Base64Codec.hexToBytes("8254");
    protected static final byte[] CMD_0255 = Base64Codec.hexToBytes("0255");
    static { Base64Codec.hexToBytes("8260"); }
    protected static final byte[] CMD_0261 = Base64Codec.hexToBytes("0261");
    static { Base64Codec.hexToBytes("8262"); }
    protected static final byte[] CMD_0263 = Base64Codec.hexToBytes("0263");
    static { Base64Codec.hexToBytes("8264"); }
    protected static final byte[] CMD_0265 = Base64Codec.hexToBytes("0265");
    protected static final byte[] CMD_0266 = Base64Codec.hexToBytes("0266");
    protected static final byte[] CMD_8267 = Base64Codec.hexToBytes("8267");
    /**
     * SendHexCommandTask uses this code for the command that carries a DF0A-tagged hex payload, with both
     * extra byte arguments set to 0.
     */
    protected static final byte[] CMD_8270 = Base64Codec.hexToBytes("8270");
    protected static final byte[] CMD_0271 = Base64Codec.hexToBytes("0271");
    protected static final byte[] CMD_8272 = Base64Codec.hexToBytes("8272");
    protected static final byte[] CMD_0273 = Base64Codec.hexToBytes("0273");
    /**
     * CMD_8010 and CMD_0011 sit after the 027x codes and before 8300. Static fields are reached by
     * name, so this placement has no effect on callers.
     */
    protected static final byte[] CMD_8010 = Base64Codec.hexToBytes("8010");
    protected static final byte[] CMD_0011 = Base64Codec.hexToBytes("0011");
    /**
     * CMD_8300 and CMD_0301 are the only codes here whose strings begin with 83 and 03.
     */
    protected static final byte[] CMD_8300 = Base64Codec.hexToBytes("8300");
    protected static final byte[] CMD_0301 = Base64Codec.hexToBytes("0301");
    /**
     * The run from 8274 to 028B continues in pairs, one 82-prefixed and one 02-prefixed, with
     * consecutive last digits such as 8280 and 0281.
     */
    protected static final byte[] CMD_8274 = Base64Codec.hexToBytes("8274");
    protected static final byte[] CMD_0275 = Base64Codec.hexToBytes("0275");
    protected static final byte[] CMD_0276 = Base64Codec.hexToBytes("0276");
    protected static final byte[] CMD_8277 = Base64Codec.hexToBytes("8277");
    protected static final byte[] CMD_8278 = Base64Codec.hexToBytes("8278");
    protected static final byte[] CMD_0279 = Base64Codec.hexToBytes("0279");
    protected static final byte[] CMD_027A = Base64Codec.hexToBytes("027A");
    protected static final byte[] CMD_827B = Base64Codec.hexToBytes("827B");
    protected static final byte[] CMD_827C = Base64Codec.hexToBytes("827C");
    protected static final byte[] CMD_027D = Base64Codec.hexToBytes("027D");
    protected static final byte[] CMD_027E = Base64Codec.hexToBytes("027E");
    protected static final byte[] CMD_827F = Base64Codec.hexToBytes("827F");
    protected static final byte[] CMD_8280 = Base64Codec.hexToBytes("8280");
    protected static final byte[] CMD_0281 = Base64Codec.hexToBytes("0281");
    protected static final byte[] CMD_8282 = Base64Codec.hexToBytes("8282");
    protected static final byte[] CMD_0283 = Base64Codec.hexToBytes("0283");
    protected static final byte[] CMD_8284 = Base64Codec.hexToBytes("8284");
    protected static final byte[] CMD_0285 = Base64Codec.hexToBytes("0285");
    protected static final byte[] CMD_8286 = Base64Codec.hexToBytes("8286");
    protected static final byte[] CMD_0287 = Base64Codec.hexToBytes("0287");
    protected static final byte[] CMD_8288 = Base64Codec.hexToBytes("8288");
    protected static final byte[] CMD_0289 = Base64Codec.hexToBytes("0289");
    protected static final byte[] CMD_828A = Base64Codec.hexToBytes("828A");
    protected static final byte[] CMD_028B = Base64Codec.hexToBytes("028B");
    static { Base64Codec.hexToBytes("8D42"); }
    protected static final byte[] CMD_0D43 = Base64Codec.hexToBytes("0D43");
    protected static final byte[] CMD_8D45 = Base64Codec.hexToBytes("8D45");
    protected static final byte[] CMD_0D44 = Base64Codec.hexToBytes("0D44");
    /**
     * CMD_0210 and CMD_8211 share the 02 and 82 prefixes of the earlier run but are listed here,
     * apart from it.
     */
    protected static final byte[] CMD_0210 = Base64Codec.hexToBytes("0210");
    protected static final byte[] CMD_8211 = Base64Codec.hexToBytes("8211");
    /**
     * These are four pairs, four apart: 8C32/0C33, 8C36/0C37, 8C3A/0C3B and 8C3E/0C3F.
     */
    protected static final byte[] CMD_8C32 = Base64Codec.hexToBytes("8C32");
    protected static final byte[] CMD_0C33 = Base64Codec.hexToBytes("0C33");
    protected static final byte[] CMD_8C36 = Base64Codec.hexToBytes("8C36");
    protected static final byte[] CMD_0C37 = Base64Codec.hexToBytes("0C37");
    protected static final byte[] CMD_8C3A = Base64Codec.hexToBytes("8C3A");
    protected static final byte[] CMD_0C3B = Base64Codec.hexToBytes("0C3B");
    protected static final byte[] CMD_8C3E = Base64Codec.hexToBytes("8C3E");
    protected static final byte[] CMD_0C3F = Base64Codec.hexToBytes("0C3F");
    static { Base64Codec.hexToBytes("8034"); }
    /**
     * For 0035 and 0037 only the 0-prefixed code is a field; 8034 and 8036 are parsed in the
     * blocks before them and dropped.
     */
    protected static final byte[] CMD_0035 = Base64Codec.hexToBytes("0035");
    static { Base64Codec.hexToBytes("8036"); }
    protected static final byte[] CMD_0037 = Base64Codec.hexToBytes("0037");
    /**
     * CMD_5001 is the only code whose string begins with 5, so it breaks the 80/00 pairing around
     * it.
     */
    protected static final byte[] CMD_5001 = Base64Codec.hexToBytes("5001");
    static { Base64Codec.hexToBytes("8044"); }
    protected static final byte[] CMD_0045 = Base64Codec.hexToBytes("0045");
    static { Base64Codec.hexToBytes("8040"); }
    protected static final byte[] CMD_0041 = Base64Codec.hexToBytes("0041");
    protected static final byte[] CMD_8046 = Base64Codec.hexToBytes("8046");
    protected static final byte[] CMD_0047 = Base64Codec.hexToBytes("0047");
    /**
     * In this run the 0-prefixed code comes first: 004C, 804D, 004E, 804F.
     */
    protected static final byte[] CMD_004C = Base64Codec.hexToBytes("004C");
    protected static final byte[] CMD_804D = Base64Codec.hexToBytes("804D");
    protected static final byte[] CMD_004E = Base64Codec.hexToBytes("004E");
    protected static final byte[] CMD_804F = Base64Codec.hexToBytes("804F");
    static { Base64Codec.hexToBytes("8050"); }
    protected static final byte[] CMD_0051 = Base64Codec.hexToBytes("0051");
    static { Base64Codec.hexToBytes("8C96"); }
    /**
     * The 0C97, 0C99 and 0C9B fields keep only the 0-prefixed half of each pair; the 8C96, 8C98
     * and 8C9A strings are parsed and discarded.
     */
    protected static final byte[] CMD_0C97 = Base64Codec.hexToBytes("0C97");
    static { Base64Codec.hexToBytes("8C98"); }
    protected static final byte[] CMD_0C99 = Base64Codec.hexToBytes("0C99");
    static { Base64Codec.hexToBytes("8C9A"); }
    /**
     * This is the last initializer. Once it runs every field above is set, so static code added
     * after it can rely on all of them.
     */
    protected static final byte[] CMD_0C9B = Base64Codec.hexToBytes("0C9B");
}
