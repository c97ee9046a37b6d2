package unnamed;

/**
 * This is the internal state for digests.
 */
final class DigestState{
    /**
     * The state is built from four ints.
     */
    int[] state;
    
    /**
     * Running counter, copied along with the state.
     */
    long count;
    
    /**
     * 64-byte block buffer.
     */
    byte[] buffer=new byte[64];
    
    /**
     * Sets the initial values.
     */
    public DigestState(){
        // These four words are the standard MD5 initial values.
        count=0;
        this.state=new int[4];
        this.state[0]=0x67452301;
        this.state[1]=0xefcdab89;
        this.state[2]=0x98badcfe;
        this.state[3]=0x10325476;
    }
    
    /**
     * Construct a new DigestState as a clone of the
     * given state.
     * @param other DigestState to copy.
     */
    public DigestState(DigestState other){
        // this() allocates the state array and sets its initial values, which the copy loops then
        // overwrite; the buffer copy assumes other.buffer has at least 64 bytes.
        this();
        for(int i=0;i<this.buffer.length;i++)
            this.buffer[i]=other.buffer[i];
        for(int i=0;i<this.state.length;i++)
            this.state[i]=other.state[i];
        this.count=other.count;
    }
}
