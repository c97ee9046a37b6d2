/*
 * Computes MD5 one byte at a time. Each update stores the byte at the position given by the
 * running bit count. When a 64-byte block fills, update mixes it into the four state words through
 * sixty-four calls of the four round helpers. finish pads the message and appends its bit length,
 * which pushes the last blocks through the same path, then writes the state out as the 16 digest
 * bytes that getHexDigest renders as lowercase hex. The word array is static, so every instance
 * shares it. Two static helpers stand apart from the hashing: a base64 decoder and the crypt-style
 * encoder for a finished digest.
 */
package unnamed;

/**
 * MD5, with the crypt-style base64 that finishes an MD5-crypt ($1$) hash.
 */
public final class Md5Digest
{
    /**
     * Chaining words: reset sets them, each full block adds to them, and finish serialises them
     * into digest.
     */
    private int state[] = new int[4];
    /**
     * Counts bits, not bytes; (bitCount >>> 3) mod 64 is the next free slot in buffer, so reset
     * needs no buffer clearing.
     */
    private long bitCount = 0L;

    private byte buffer[];

    public byte digest[];

    /**
     * Allocated by the first constructor and reused by each block transform of every instance.
     */
    private static int words[];
    public boolean finalized;

    public Md5Digest()
    {
	if(words == null)
	    words = new int[16];
	buffer = new byte[64];
	digest = new byte[16];
	finalized = false;
	reset();
    }

    /**
     * Java shifts by 32 - numBits, so s >>> (32 - numBits) brings back the bits shifted out on the
     * left.
     */
    private static int rotateLeft(int s, int numBits)
    {
	return s << numBits | s >>> 32 - numBits;
    }

    /**
     * Each round helper adds its boolean mix of the other three words, the message word and the
     * constant, rotates by s and adds state1; the helpers differ only in the mix.
     */
    private int roundF(int state0, int state1, int state2, int state3, int x_i, int s, int t_i)
    {
	int i = state0 + (state1 & state2 | ~state1 & state3) + x_i + t_i;
	i = rotateLeft(i, s);
	i += state1;
	return i;
    }

    private int roundG(int state0, int state1, int state2, int state3, int x_i, int s, int t_i)
    {
	int i = state0 + (state1 & state3 | state2 & ~state3) + x_i + t_i;
	i = rotateLeft(i, s);
	i += state1;
	return i;
    }

    private int roundH(int state0, int state1, int state2, int state3, int x_i, int s, int t_i)
    {
	int i = state0 + (state1 ^ state2 ^ state3) + x_i + t_i;
	i = rotateLeft(i, s);
	i += state1;
	return i;
    }

    private int roundI(int state0, int state1, int state2, int state3, int x_i, int s, int t_i)
    {
	int i = state0 + (state2 ^ (state1 | ~state3)) + x_i + t_i;
	i = rotateLeft(i, s);
	i += state1;
	return i;
    }

    public final void reset()
    {
	bitCount = 0L;
	state[0] = 0x67452301;
	state[1] = 0xefcdab89;
	state[2] = 0x98badcfe;
	state[3] = 0x10325476;
	finalized = false;
	for(int i = 0; i < digest.length; i++)
	    digest[i] = 0;
    }

    public final synchronized void update(byte b)
    {
        // The slot is read before bitCount grows, so the 64th byte of a block lands at 63 and
        // triggers the transform.
        int i = (int) (bitCount >>> 3 & 63L);
        bitCount += 8L;
        buffer[i] = b;

        // a block is transformed once all 64 bytes are buffered
        if (i < 63)
            return;

        byte buf[] = buffer;
        int x[] = words;
        int a = state[0];
        int b0 = state[1];
        int c = state[2];
        int d = state[3];
        // Builds each 32-bit word little-endian: bytes 4w..4w+3 fill bits 0-7, 8-15, 16-23 and
        // 24-31.
        for (int word = 0; word < 16; word++) {
            x[word] = buf[word << 2] & 0xff;
            for (int j = 1; j < 4; j++)
                x[word] += (buf[(word << 2) + j] & 0xff) << (j << 3);
        }

        a = roundF(a, b0, c, d, x[0], 7, -680876936);
        d = roundF(d, a, b0, c, x[1], 12, -389564586);
        c = roundF(c, d, a, b0, x[2], 17, 606105819);
        b0 = roundF(b0, c, d, a, x[3], 22, -1044525330);
        a = roundF(a, b0, c, d, x[4], 7, -176418897);
        d = roundF(d, a, b0, c, x[5], 12, 1200080426);
        c = roundF(c, d, a, b0, x[6], 17, -1473231341);
        b0 = roundF(b0, c, d, a, x[7], 22, -45705983);
        a = roundF(a, b0, c, d, x[8], 7, 1770035416);
        d = roundF(d, a, b0, c, x[9], 12, -1958414417);
        c = roundF(c, d, a, b0, x[10], 17, -42063);
        b0 = roundF(b0, c, d, a, x[11], 22, -1990404162);
        a = roundF(a, b0, c, d, x[12], 7, 1804603682);
        d = roundF(d, a, b0, c, x[13], 12, -40341101);
        c = roundF(c, d, a, b0, x[14], 17, -1502002290);
        b0 = roundF(b0, c, d, a, x[15], 22, 1236535329);
        a = roundG(a, b0, c, d, x[1], 5, -165796510);
        d = roundG(d, a, b0, c, x[6], 9, -1069501632);
        c = roundG(c, d, a, b0, x[11], 14, 643717713);
        b0 = roundG(b0, c, d, a, x[0], 20, -373897302);
        a = roundG(a, b0, c, d, x[5], 5, -701558691);
        d = roundG(d, a, b0, c, x[10], 9, 38016083);
        c = roundG(c, d, a, b0, x[15], 14, -660478335);
        b0 = roundG(b0, c, d, a, x[4], 20, -405537848);
        a = roundG(a, b0, c, d, x[9], 5, 568446438);
        d = roundG(d, a, b0, c, x[14], 9, -1019803690);
        c = roundG(c, d, a, b0, x[3], 14, -187363961);
        b0 = roundG(b0, c, d, a, x[8], 20, 1163531501);
        a = roundG(a, b0, c, d, x[13], 5, -1444681467);
        d = roundG(d, a, b0, c, x[2], 9, -51403784);
        c = roundG(c, d, a, b0, x[7], 14, 1735328473);
        b0 = roundG(b0, c, d, a, x[12], 20, -1926607734);
        a = roundH(a, b0, c, d, x[5], 4, -378558);
        d = roundH(d, a, b0, c, x[8], 11, -2022574463);
        c = roundH(c, d, a, b0, x[11], 16, 1839030562);
        b0 = roundH(b0, c, d, a, x[14], 23, -35309556);
        a = roundH(a, b0, c, d, x[1], 4, -1530992060);
        d = roundH(d, a, b0, c, x[4], 11, 1272893353);
        c = roundH(c, d, a, b0, x[7], 16, -155497632);
        b0 = roundH(b0, c, d, a, x[10], 23, -1094730640);
        a = roundH(a, b0, c, d, x[13], 4, 681279174);
        d = roundH(d, a, b0, c, x[0], 11, -358537222);
        c = roundH(c, d, a, b0, x[3], 16, -722521979);
        b0 = roundH(b0, c, d, a, x[6], 23, 76029189);
        a = roundH(a, b0, c, d, x[9], 4, -640364487);
        d = roundH(d, a, b0, c, x[12], 11, -421815835);
        c = roundH(c, d, a, b0, x[15], 16, 530742520);
        b0 = roundH(b0, c, d, a, x[2], 23, -995338651);
        a = roundI(a, b0, c, d, x[0], 6, -198630844);
        d = roundI(d, a, b0, c, x[7], 10, 1126891415);
        c = roundI(c, d, a, b0, x[14], 15, -1416354905);
        b0 = roundI(b0, c, d, a, x[5], 21, -57434055);
        a = roundI(a, b0, c, d, x[12], 6, 1700485571);
        d = roundI(d, a, b0, c, x[3], 10, -1894986606);
        c = roundI(c, d, a, b0, x[10], 15, -1051523);
        b0 = roundI(b0, c, d, a, x[1], 21, -2054922799);
        a = roundI(a, b0, c, d, x[8], 6, 1873313359);
        d = roundI(d, a, b0, c, x[15], 10, -30611744);
        c = roundI(c, d, a, b0, x[6], 15, -1560198380);
        b0 = roundI(b0, c, d, a, x[13], 21, 1309151649);
        a = roundI(a, b0, c, d, x[4], 6, -145523070);
        d = roundI(d, a, b0, c, x[11], 10, -1120210379);
        c = roundI(c, d, a, b0, x[2], 15, 718787259);
        b0 = roundI(b0, c, d, a, x[9], 21, -343485551);
        // Adding to the saved state, rather than replacing it, chains this block onto the earlier
        // ones.
        state[0] += a;
        state[1] += b0;
        state[2] += c;
        state[3] += d;
    }

    public final synchronized void updateBytes(byte b[])
    {
	updateRange(b, 0, b.length);
    }

    private synchronized void updateRange(byte b[], int start, int end)
    {
	// end is exclusive.
	for(int i = start; i < end; i++)
	    update(b[i]);
    }

    public final void updateString(String s)
    {
	int len = s.length();
	for(int i = 0; i < len; i++)
	    update((byte)s.charAt(i));
    }

    public final String getHexDigest()
    {
	// Only meaningful after finish; before that the caller gets null.
	if(!finalized)
	    return null;
	StringBuffer buffer = new StringBuffer();
	for(int i = 0; i < digest.length; i++)
	{
	    char high = (char)(digest[i] >> 4 & 0xf);
	    // Digits 0-9 become '0'-'9' and 10-15 become 'a'-'f'; for the byte 0xa3 the high nibble 10
	    // gives 'a' and the low 3 gives '3'.
	    char newhigh = high <= '\t' ? (char)(high + 48) : (char)((high - 10) + 97);
	    buffer.append(newhigh);
	    char low = (char)(digest[i] & 0xf);
	    char newlow = low <= '\t' ? (char)(low + 48) : (char)((low - 10) + 97);
	    buffer.append(newlow);
	}

	return buffer.toString();
    }

    public final void finish()
    {
	// mod is the number of bytes already in the open block.
	byte mod = (byte)((bitCount >>> 3) & 0x3f);
	// Pads up to 56 mod 64 so that the 8 length bytes close the block; after 3 bytes mod is 3 and
	// 53 pad bytes plus 8 make 64, while at mod 60 the padding is 60 bytes and spills into one
	// more block.
	byte padLen = mod < 56 ? (byte)(56 - mod) : (byte)(120 - mod);
	byte b[] = new byte[padLen];
	// Sets the single leading 1 bit; the rest of the padding stays zero.
	b[0] = -128;
	byte length[] = new byte[8];
	// The length is captured before padding, because the padding updates raise bitCount, and it is
	// written low byte first.
	for(int i = 0; i < 8; i++)
		length[i] = (byte)(bitCount >>> (i << 3) & 255L);

	updateBytes(b);
	updateBytes(length);
	for(int i = 0; i < 4; i++)
	{
		for(int j = 0; j < 4; j++)
		    digest[(i << 2) + j] = (byte)(state[i] >>> (j << 3));
	}

	finalized = true;
    }

    public static String decodeBase64(String s)
    {
	int pad = 0;
	// The value 1 marks the start of a group; after four 6-bit shifts it reaches bit 24.
	int index = 1;
	StringBuffer code = new StringBuffer();
	for(int i = 0; i < s.length(); i++)
	{
	    char c = s.charAt(i);
	    int b = -1;
	    if(c > '@' && c < '[')
		b = c - 65;
	    else
	    if(c > '`' && c < '{')
		b = (c + 26) - 97;
	    else
	    if(c > '/' && c < ':')
		b = (c + 52) - 48;
	    else
	    if(c == '+')
		b = 62;
	    else
	    if(c == '/')
		b = 63;
	    else
	    if(c == '=')
	    {
		b = 0;
		pad++;
	    } else
	    if(c == '<')
		break;

	    // Characters outside the alphabet leave b at -1 and are skipped; '<' ends the input.
	    if(b >= 0)
		index = (index << 6) + b;

	    // four sextets collected: the leading marker bit has reached bit 24
	    if(index >= 0x1000000)
	    {
		code.append((char)(index >> 16 & 255));
		// One '=' drops the last byte of the group and two drop the last two; a trailing group of
		// fewer than four characters yields nothing.
		if(pad < 2)
		    code.append((char)(index >> 8 & 255));
		if(pad == 0)
		    code.append((char)(index & 255));
		index = 1;
	    }
	}

	return code.toString();
    }

    public final void update(byte data[])
    {
	updateBytes(data);
    }

    public final void update(byte data[], int offset, int length)
    {
	// Turns the length into the exclusive end that updateRange expects.
	updateRange(data, offset, offset + length);
    }

    /**
     * Ends the hash and returns its 16 bytes; the digest is not reusable afterwards.
     */
    public final byte[] digest()
    {
	finish();
	return digest;
    }

    private static final String CRYPT_CHARS = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * Encodes a 16-byte MD5-crypt final digest the way MD5-crypt does: the bytes are taken in
     * the groups (0,6,12) (1,7,13) (2,8,14) (3,9,15) (4,10,5) and then 11, each written low
     * six bits first, giving 22 characters.
     */
    public static String toCryptBase64(byte d[])
    {
	StringBuffer sb = new StringBuffer();
	for(int i = 0; i < 5; i++)
	{
	    // For groups 0 to 3 the third byte is i + 12; group 4 takes byte 5 instead, giving bytes
	    // 4, 10 and 5.
	    int third = i == 4 ? 5 : i + 12;
	    append(sb, (d[i] & 0xff) << 16 | (d[i + 6] & 0xff) << 8 | (d[third] & 0xff), 4);
	}
	// Byte 11 has only 8 bits, so two characters suffice; 5 groups of 4 plus 2 gives the 22.
	append(sb, d[11] & 0xff, 2);
	return sb.toString();
    }

    private static void append(StringBuffer sb, int value, int count)
    {
	for(int i = 0; i < count; i++)
	{
	    // Emits the low six bits first; for 65, 65 & 63 = 1 gives '/', and 65 >>> 6 = 1 gives '/'
	    // again.
	    sb.append(CRYPT_CHARS.charAt(value & 0x3f));
	    value >>>= 6;
	}
    }
}
