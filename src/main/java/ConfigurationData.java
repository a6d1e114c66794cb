/**
 * Decodes a server configuration reply into public fields and sets dataValid. A nonzero byte 5
 * makes AWBEnabled false. Bytes 3..4 form a big-endian renew time in which 65535 sets
 * neverTimeoutEnabled. Bytes 6..11 hold green, red and blue as big-endian pairs whose high byte
 * keeps only its low six bits, giving 0..16383. Byte 14 is the unsigned maximum connection count,
 * so the buffer needs at least 15 bytes.
 */
class ConfigurationData {

    public boolean dataValid = false;

    public boolean AWBEnabled;
    public boolean neverTimeoutEnabled;

    public int timeout;
    public int green;
    public int red;
    public int blue;

    public int maxConnections;

    public void setup(byte m_buf[]) {
        dataValid = true;

        if (m_buf[5] != 0) {
            AWBEnabled = false;
        }
        else {
            AWBEnabled = true;
        }

        int timeout = ((m_buf[3] & 0x000000FF) << 8)
                      | (m_buf[4] & 0x000000FF);
        if (timeout == 65535) {
            neverTimeoutEnabled = true;
            this.timeout = 65535;
        }
        else {
            neverTimeoutEnabled = false;
            this.timeout = timeout;
        }

        green = ((m_buf[6] & 0x3F) << 8)
                | (m_buf[7] & 0x000000FF);
        red = ((m_buf[8] & 0x3F) << 8)
              | (m_buf[9] & 0x000000FF);
        blue = ((m_buf[10] & 0x3F) << 8)
               | (m_buf[11] & 0x000000FF);

        maxConnections = m_buf[14] & 0x000000FF;
    }
}
